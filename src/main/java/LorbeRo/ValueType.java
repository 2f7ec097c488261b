/*
 * Lists value kinds. getValues returns a copy of the constants array, and fromName looks up an
 * exact constant name, throwing IllegalArgumentException for an unknown one.
 */
package LorbeRo;

public enum ValueType {

    Identifier,
    Str,
    UnquotedStr,
    Number,
    Bool,
    Operator,
    Comment,
    Null;

    public static final ValueType[] getValues() {
        return values().clone();
    }

    public static ValueType fromName(String name) {
        return Enum.valueOf(ValueType.class, name);
    }
}
