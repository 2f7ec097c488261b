package LorbeRo;

/**
 * A column named in a statement, or a constant of a select list, with its alias; a constant
 * column carries its value.
 */
public class ColumnRef {
	public String name;
	public String alias;
	public ColumnKind kind = ColumnKind.Column;
	/** The value of a constant column. */
	public ConstantColumn value;
	public ConstantColumn constant;
	/** In an input table: the variable or name the value comes from, and the column's name. */
	public String source;
	public String columnName;

	public ColumnRef() {
	}

	public ColumnRef(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	static ColumnRef constant(ConstantColumn token) {
		ColumnRef ref = new ColumnRef();
		ref.kind = ColumnKind.Constant;
		ref.constant = ref.value = token;
		ref.name = ref.alias = token.value;
		return ref;
	}
}
