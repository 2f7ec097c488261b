/*
 * Parses a SELECT from a TokenReader in one pass: the select list up to FROM, then an optional
 * [schema.]table and WHERE clause, then it skips the rest. Each list item becomes a ColumnRef, a
 * constant, or a function whose argument tokens are passed over.
 */
package LorbeRo;

import java.util.ArrayList;

/**
 * SELECT list [FROM [schema.]table] [WHERE condition] ...: the columns, the table and the filter.
 * A single call such as DATABASE() without FROM is a function call.
 */
class SelectStatement extends QueryContext {
	public ArrayList<ColumnRef> columns = new ArrayList<ColumnRef>();
	public String schema;
	public String table;
	public FilterClause filter;
	public String functionName;
	private boolean functionCall;

	public SelectStatement(TokenReader reader) throws Exception {
		while (!reader.atEnd() && !reader.peek().equals("FROM")) {
			ScriptConstant t = reader.next();
			ColumnRef col = new ColumnRef();
			col.name = col.alias = t.value;
			// A token is a constant when the SQL at its position starts with a quote or its text
			// starts with a digit, as with 'x' or 42.
			if (t.position < reader.getSql().length() && "'\"".indexOf(reader.getSql().charAt(t.position)) >= 0
					|| Character.isDigit(t.value.charAt(0))) {
				col = ColumnRef.constant(t);
			} else if (reader.peek().equals("(")) {
				functionName = t.value;
				// Tokens are consumed while the parenthesis depth stays above zero, stopping early
				// at the end of the statement.
				int depth = 0;
				do {
					t = reader.next();
					depth += t.equals("(") ? 1 : t.equals(")") ? -1 : 0;
				} while (depth > 0 && !t.isEnd());
			}
			if (reader.peek().equals("AS"))
				reader.next();
			// Any other token before a comma or FROM is taken as the alias, with or without AS.
			if (!reader.atEnd() && !reader.peek().equals(",") && !reader.peek().equals("FROM"))
				col.alias = reader.next().value;
			columns.add(col);
			if (reader.peek().equals(","))
				reader.next();
		}
		// Only a lone function with nothing after it counts, so SELECT DATABASE() qualifies and a
		// query with FROM does not.
		functionCall = functionName != null && columns.size() == 1 && reader.atEnd();
		if (reader.peek().equals("FROM")) {
			reader.next();
			tableToken = reader.next();
			if (tableToken.isEnd())
				throw reader.error(ErrorFactory.localize("Expected table name but statement ended prematurely."));
			tableName = tableToken.text;
			// Splits at the last dot, so a.b.c gives schema a.b and table c.
			int dot = tableName.lastIndexOf('.');
			table = tableName.substring(dot + 1);
			schema = dot < 0 ? null : tableName.substring(0, dot);
			parseWhere(reader, true);
			filter = whereClause;
		}
		skipRest(reader);
	}

	public boolean isFunctionCall() {
		return functionCall;
	}
}
