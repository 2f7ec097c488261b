package LorbeRo;

/**
 * A function import parameter; facets left out of $metadata stay 0 and nullable stays true.
 */
class FunctionParameterInfo {
    public int maxLength;
    public int precision;
    public int scale;
    public int srid;
    public boolean nullable = true;
    public String mode;
    public String name;
    public String type;
}
