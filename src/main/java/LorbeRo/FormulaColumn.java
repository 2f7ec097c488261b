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

	/** The result column: named as the formula, typed by the function's return type. */
	public Item toColumn() throws RsbException {
		OperationHandler function = function(formula);
		int type = ColumnInfo2.getSqlTypeCode(function instanceof FormulaExpr ? ((FormulaExpr) function).returnType : "string");
		Item column = RowFactory.newRow();
		column.setValue("TABLE_NAME", tableName);
		column.setValue("COLUMN_NAME", formula.name);
		column.setValue("DATA_TYPE", String.valueOf(type));
		try {
			column.setValue("TYPE_NAME", ColumnInfo2.toSqlTypeName(type));
		} catch (java.sql.SQLException e) {
			throw new RsbException("FormulaColumn", e.getMessage());
		}
		return column;
	}

	/** The formula's value for a row: arguments are the row's columns, constants and inner calls. */
	public String evaluate(Item row) throws RsbException {
		return evaluate(formula, row);
	}

	String evaluate(EvalContext call, Item row) throws RsbException {
		OperationHandler function = function(call);
		String[] args = new String[call.arguments.size()];
		for (int i = 0; i < args.length; i++) {
			Object a = call.arguments.get(i);
			args[i] = a instanceof EvalContext ? evaluate((EvalContext) a, row)
					: a instanceof ColumnRef ? row.getValue(((ColumnRef) a).name) : ((ConstantColumn) a).value;
		}
		return function.handle(row, call, args, null);
	}

	/** The function called, known to the registry and given no more inputs than it takes (255: any). */
	OperationHandler function(EvalContext call) throws RsbException {
		OperationHandler function = functions == null ? null : functions.get(call.function);
		if (function == null) {
			throw ErrorMessages.createException("QueryException", ErrorMessages.ERR_UNKNOWN_FUNCTION, call.function);
		}
		int max = function instanceof FormulaExpr ? ((FormulaExpr) function).parameterCount : 255;
		if (max != 255 && call.arguments.size() > max) {
			throw ErrorMessages.createException("QueryException", ErrorMessages.ERR_TOO_MANY_INPUTS, call.function, max);
		}
		return function;
	}
}
