package LorbeRo;

/**
 * A property whose complex type was not declared yet when it was read.
 */
class PendingTypeRef {
    public int entityIndex;
    public int propertyIndex;
    public String typeName;
}
