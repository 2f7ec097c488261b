package LorbeRo;

/**
 * A SQL function as used in a formula column: its name, return type and parameter counts
 * (255 parameters means any number), evaluated once per row.
 */
abstract class FormulaExpr extends OperationHandler {
	public String name;
	public String returnType = "string";
	public int size;
	public int parameterCount;
	public int variableCount;

	public FormulaExpr(String name) {
		this.name = name;
	}

	public FormulaExpr(String name, String returnType, int size, int parameterCount) {
		this.name = name;
		this.returnType = returnType;
		this.size = size;
		this.parameterCount = parameterCount;
	}

	@Override
	public String handle(Item item, EvalContext ctx, String[] args, String[] types) throws RsbException {
		return evaluate(item, ctx, args, types);
	}

	public abstract String evaluate(Item item, EvalContext ctx, String[] args, String[] types) throws RsbException;
}
