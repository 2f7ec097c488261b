package LorbeRo;

/**
 * A column named in a statement; a constant column carries its value.
 */
public class ColumnRef {
	public String name;
	public ColumnKind kind;
	/** The value of a constant column. */
	public ConstantColumn value;
}
