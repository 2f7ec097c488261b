package LorbeRo;

/**
 * A property of an entity or complex type as declared in $metadata. The two otherAttr lists hold
 * the remaining attributes as parallel comma lists.
 */
class PropertyInfo {
    public String name;
    public String type;
    public String nullable;
    public String unicode;
    public String maxLength;
    public String precision;
    public String scale;
    public String required;
    public boolean isCollection;
    public String otherAttrNames = "";
    public String otherAttrValues = "";
}
