package LorbeRo;

import java.util.Vector;

/**
 * A function import with its parameters. The flags start at the defaults the EDM gives when an
 * attribute is absent.
 */
class FunctionImportInfo {
    public String name;
    public String returnType;
    public String entitySet;
    public String entitySetPath;
    public String httpMethod;
    public boolean isBindable = false;
    public boolean isComposable = false;
    public boolean isSideEffecting = true;
    public Vector parameters = new Vector();
}
