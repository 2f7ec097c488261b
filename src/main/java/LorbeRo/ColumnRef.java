package LorbeRo;

/**
 * A column or constant of a select list, with its alias.
 */
class ColumnRef {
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
