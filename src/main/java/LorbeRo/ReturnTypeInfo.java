package LorbeRo;

/**
 * The ReturnType element of a function import.
 */
class ReturnTypeInfo {
    public String entitySet;
    public String entitySetPath;
    public String type;
}
