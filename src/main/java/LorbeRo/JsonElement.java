package LorbeRo;

import java.util.Vector;

/**
 * One value of a parsed JSON document: a member's name ("" for array elements), its scalar text
 * as written, and its children.
 */
public class JsonElement {
    String name;
    String value = "";
    int level;
    Vector children = new Vector();

    JsonElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * How deep the value nests: 0 for a scalar, one more than its deepest child for an object or
     * array.
     */
    public int getLevel() {
        return level;
    }

    public Vector getChildren() {
        return children;
    }
}
