package LorbeRo;

import java.util.List;

/** A script table defined by a formula over its columns. */
public class FormulaColumn {
	final EvalContext formula;
	final FunctionRegistry functions;
	final String tableName;
	final List<Item> columns;

	FormulaColumn(EvalContext formula, FunctionRegistry functions, String tableName, List<Item> columns) {
		this.formula = formula;
		this.functions = functions;
		this.tableName = tableName;
		this.columns = columns;
	}

	public static FormulaColumn create(EvalContext formula, FunctionRegistry functions, String tableName, List<Item> columns) {
		return new FormulaColumn(formula, functions, tableName, columns);
	}
}
