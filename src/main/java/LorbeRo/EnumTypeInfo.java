package LorbeRo;

import java.util.Hashtable;

/**
 * An enum type; members maps each member name to its value.
 */
class EnumTypeInfo {
    public String name;
    public String namespace;
    public String underlyingType = "Edm.Int32";
    public boolean isFlags;
    public Hashtable members = new Hashtable();
}
