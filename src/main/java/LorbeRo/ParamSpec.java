package LorbeRo;

/**
 * One input or output of an rsb:info description.
 */
public class ParamSpec {
	public String paramName;
	public String typeName;
	public boolean optional;
	public String description;
	public String defaultValue;
}
