package LorbeRo;

/**
 * A column named in a statement, or a constant of a select list, with its alias.
 */
public class ColumnRef {
	public String name;
	public String alias;
	public ParamKind kind = ParamKind.Column;
	public ConstantColumn constant;

	static ColumnRef constant(ConstantColumn token) {
		ColumnRef ref = new ColumnRef();
		ref.kind = ParamKind.Constant;
		ref.constant = token;
		ref.name = ref.alias = token.value;
		return ref;
	}
}
