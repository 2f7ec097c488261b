package LorbeRo;

import java.util.Vector;

/**
 * A complex type with its own properties; baseType is the qualified name of the type it extends.
 */
class ComplexTypeInfo {
    public String name;
    public String baseType;
    public String namespace;
    public Vector properties = new Vector();
}
