package LorbeRo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A parsed SQL statement: SELECT [TOP n] * | col [AS alias], ... [FROM table [WHERE col op value
 * AND|OR (...) ...] [ORDER BY col [ASC|DESC], ...] [LIMIT n [OFFSET m]]]; INSERT, UPDATE and
 * DELETE (parseWrite); procedure calls (parseCall).
 * A value is a literal or a ? parameter. Other statements keep their kind and text only.
 */
public class IdentifierUtil {
	public static class CompoundStatement {
		public DerivedSelect innerSelect;
	}

	public static class TableDefinition {
		public ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();
	}

	public static class Query {
		public Hashtable<String, Object> statement = new Hashtable<String, Object>();
	}

	/**
	 * A WHERE condition; param is the 0-based ? index, or -1 for a literal. join (and, or) ties it
	 * to the condition before; open and close are the parentheses it opens and closes.
	 */
	public static class Condition {
		public String column;
		public String op;
		public String join, open = "", close = "";
		public Object value;
		public int param = -1;
	}

	public Query query = new Query();
	String text;
	DerivedSelect select;
	CompoundStatement compound;
	TableDefinition tableDefinition;
	/** The first keyword, upper case (SELECT, INSERT, ...). */
	public String kind;
	public List<Condition> where = new ArrayList<Condition>();
	/** The columns an INSERT or UPDATE writes, with their values; a call's arguments (column: the name given, or null). */
	public List<Condition> values = new ArrayList<Condition>();
	/** The procedure a call runs. */
	public String procedure;
	public List<String> orderBy = new ArrayList<String>();
	public int limit = -1;
	public int offset = -1;
	public int parameterCount;
	/**
	 * The service's name of every column (lower-case column name to other:int_ColumnName), the same
	 * or another; a name with the entity builder's internal prefix (the id URL Id, pseudo columns) is no property: an equality on its
	 * column is the script input of the column's name.
	 */
	public Hashtable<String, String> serviceNames = new Hashtable<String, String>();

	private List<String> tokens;
	private int pos;

	static IdentifierUtil forQuery(String sql) {
		return parse(sql);
	}

	/** A procedure call: its name stands as the text; the command type marks it. */
	static IdentifierUtil forProcedure(String name) {
		return parse(name);
	}

	public static IdentifierUtil parse(String sql) {
		IdentifierUtil u = new IdentifierUtil();
		u.text = sql;
		u.tokens = tokenize(sql);
		if (u.tokens.isEmpty()) throw unexpected("");
		u.kind = u.tokens.get(0).toUpperCase();
		if (u.kind.equals("SELECT")) u.parseSelect();
		else if (WRITES.contains(u.kind)) u.parseWrite();
		else if (CALLS.contains(u.kind)) u.parseCall();
		else if (u.kind.equals("CACHE") && u.tokens.size() > 1) {
			// CACHE SELECT ...: the SELECT, whose rows go into the cache database
			IdentifierUtil select = parse(sql.substring(sql.toUpperCase().indexOf("CACHE") + 5));
			select.kind = u.kind;
			return select;
		}
		return u;
	}

	private void parseSelect() {
		pos = 1;
		select = new DerivedSelect();
		if (accept("TOP")) limit = number();
		do {
			String t = next();
			ColumnRef ref = new ColumnRef();
			if (isName(t) && accept("(")) {
				ref = function(t);
				if (accept("AS")) ref.name = unquote(next());
			} else if (t.startsWith("'") || Character.isDigit(t.charAt(0))) {
				ref.kind = ColumnKind.Constant;
				ref.value = new ConstantColumn(literalText(t), pos - 1);
				ref.name = ref.alias = ref.value.text;
			} else if (t.equals("*") || isName(t)) {
				ref.name = unquote(t);
			} else {
				throw unexpected(t);
			}
			if (accept("AS")) ref.alias = unquote(next());
			select.columns.add(ref);
		} while (accept(","));
		// calls only, without FROM (SELECT SCOPE_IDENTITY()): no table
		boolean ended = pos == tokens.size() || pos == tokens.size() - 1 && accept(";");
		if (ended && select.columns.stream().allMatch(c -> c instanceof EvalContext)) {
			select.tableName = "";
			return;
		}
		expect("FROM");
		String table = next();
		if (!isName(table)) throw unexpected(table);
		select.tableName = unquote(table);
		query.statement.put(select.tableName, select);
		parseWhere();
		if (accept("ORDER")) {
			expect("BY");
			do {
				String col = next();
				if (!isName(col)) throw unexpected(col);
				String dir = accept("DESC") ? " desc" : "";
				if (dir.isEmpty()) accept("ASC");
				orderBy.add(unquote(col) + dir);
			} while (accept(","));
		}
		if (accept("LIMIT")) {
			limit = number();
			if (accept("OFFSET")) offset = number();
		}
		accept(";");
		if (pos < tokens.size()) throw unexpected(tokens.get(pos));
	}

	/**
	 * A function call of the select list, its name and "(" read: each argument is a column, a
	 * constant or a call; CAST(x AS type) passes the type as a constant. The column is named by the
	 * call's text.
	 */
	private EvalContext function(String name) {
		EvalContext f = new EvalContext();
		f.function = name;
		int start = pos - 2;
		if (!accept(")")) {
			do {
				String t = next();
				if (isName(t) && accept("(")) {
					f.arguments.add(function(t));
				} else if (t.startsWith("'") || Character.isDigit(t.charAt(0)) || t.startsWith("-")) {
					f.arguments.add(new ConstantColumn(literalText(t), pos - 1));
				} else if (isName(t)) {
					ColumnRef c = new ColumnRef();
					c.name = unquote(t);
					f.arguments.add(c);
				} else {
					throw unexpected(t);
				}
				if (accept("AS")) f.arguments.add(new ConstantColumn(next(), pos - 1));
			} while (accept(","));
			expect(")");
		}
		StringBuilder text = new StringBuilder();
		for (String t : tokens.subList(start, pos)) {
			if (text.length() > 0 && Character.isLetterOrDigit(text.charAt(text.length() - 1)) && Character.isLetterOrDigit(t.charAt(0))) text.append(' ');
			text.append(t);
		}
		f.name = text.toString();
		return f;
	}

	/** The columns a call reads, for ODataSelect. */
	private static void selectArguments(EvalContext f, StringBuilder sel) {
		for (Object a : f.arguments) {
			if (a instanceof EvalContext) selectArguments((EvalContext) a, sel);
			else if (a instanceof ColumnRef) sel.append(sel.length() > 0 ? "," : "").append(((ColumnRef) a).name);
		}
	}

	private void parseWhere() {
		if (accept("WHERE")) {
			int depth = 0;
			do {
				Condition c = new Condition();
				c.join = tokens.get(pos - 1).toLowerCase();
				for (; accept("("); depth++) c.open += "(";
				String col = next();
				if (!isName(col)) throw unexpected(col);
				c.column = unquote(col);
				c.op = next();
				if (!java.util.Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=").contains(c.op)) throw unexpected(c.op);
				value(c);
				for (; depth > 0 && accept(")"); depth--) c.close += ")";
				where.add(c);
			} while (accept("AND") || accept("OR"));
			if (depth > 0) throw unexpected(pos < tokens.size() ? tokens.get(pos) : "");
		}
	}

	/** A value: ? (the next parameter), 'text', a number, NULL, TRUE or FALSE. */
	private void value(Condition c) {
		String v = next();
		if (v.equals("?")) c.param = parameterCount++;
		else if (v.startsWith("'")) c.value = literalText(v);
		else if (Character.isDigit(v.charAt(0)) || v.startsWith("-")) c.value = new java.math.BigDecimal(literalText(v));
		else if (v.equalsIgnoreCase("NULL")) c.value = null;
		else if (v.equalsIgnoreCase("TRUE") || v.equalsIgnoreCase("FALSE")) c.value = Boolean.valueOf(v);
		else throw unexpected(v);
	}

	private String name() {
		String t = next();
		if (!isName(t)) throw unexpected(t);
		return unquote(t);
	}

	/**
	 * INSERT INTO t (col, ...) VALUES (value, ...), UPDATE t SET col = value, ... [WHERE ...] or
	 * DELETE FROM t [WHERE ...]: the columns' values go to values; the rows are selected as a
	 * SELECT *, col, ... FROM t with the WHERE.
	 */
	private void parseWrite() {
		pos = 1;
		if (!kind.equals("UPDATE")) expect(kind.equals("INSERT") ? "INTO" : "FROM");
		select = new DerivedSelect();
		select.tableName = name();
		ColumnRef all = new ColumnRef();
		all.name = "*";
		select.columns.add(all);
		if (kind.equals("INSERT")) {
			expect("(");
			do {
				Condition c = new Condition();
				c.column = name();
				values.add(c);
			} while (accept(","));
			expect(")");
			expect("VALUES");
			expect("(");
			for (int i = 0; i < values.size(); i++) {
				if (i > 0) expect(",");
				value(values.get(i));
			}
			expect(")");
		} else if (kind.equals("UPDATE")) {
			expect("SET");
			do {
				Condition c = new Condition();
				c.column = name();
				expect("=");
				value(c);
				values.add(c);
			} while (accept(","));
		}
		// the written columns are checked against the table's
		for (Condition c : values) {
			ColumnRef ref = new ColumnRef();
			ref.name = c.column;
			select.columns.add(ref);
		}
		parseWhere();
		accept(";");
		if (pos < tokens.size()) throw unexpected(tokens.get(pos));
	}

	/**
	 * {call name[(value, ...)]}, CALL name[(value, ...)] or EXEC[UTE] name [[@param =] value, ...]:
	 * the procedure and its arguments; the kind becomes CALL.
	 */
	private void parseCall() {
		pos = 1;
		boolean escape = kind.equals("{");
		if (escape) expect("CALL");
		boolean parens = !kind.startsWith("EXEC");
		kind = "CALL";
		procedure = name();
		parens = parens && accept("(");
		String end = parens ? ")" : escape ? "}" : ";";
		if (pos < tokens.size() && !tokens.get(pos).equals(end)) {
			do {
				Condition c = new Condition();
				if (accept("@")) {
					c.column = name();
					expect("=");
				}
				value(c);
				values.add(c);
			} while (accept(","));
		}
		if (parens) expect(")");
		if (escape) expect("}");
		accept(";");
		if (pos < tokens.size()) throw unexpected(tokens.get(pos));
	}

	/** The input of a column written as NULL: blank, so an INSERT leaves the column out; an UPDATE sends null. */
	static final String NULL_VALUE = "\0";

	/** The column values of an INSERT or UPDATE, as the table script's inputs. */
	public Hashtable getWriteParams() {
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("table", select.tableName);
		for (Condition c : values) {
			p.put(c.column, c.value == null ? NULL_VALUE : c.value.toString());
		}
		return p;
	}

	/** Binds the ? values, in order, into the written values and the WHERE conditions. */
	public void setParameters(Object[] values) {
		for (Condition c : this.values) {
			if (c.param >= 0) c.value = values[c.param];
		}
		for (Condition c : where) {
			if (c.param >= 0) c.value = values[c.param];
		}
	}

	/**
	 * The query as the table scripts read it: table, ODataSelect, ODataFilter, ODataOrderBy, limit
	 * and offset.
	 */
	public Hashtable getQueryParams() {
		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put("table", select.tableName);
		StringBuilder sel = new StringBuilder();
		for (ColumnRef c : select.columns) {
			if (c.kind == ColumnKind.Constant) continue;
			if (c.name.equals("*")) { sel.setLength(0); break; }
			if (c instanceof EvalContext) { selectArguments((EvalContext) c, sel); continue; }
			if (serviceName(c.name).startsWith("RSSBus.")) continue;
			sel.append(sel.length() > 0 ? "," : "").append(serviceName(c.name));
		}
		if (sel.length() > 0) p.put("ODataSelect", sel.toString());
		StringBuilder filter = new StringBuilder();
		for (Condition c : where) {
			if (serviceName(c.column).startsWith("RSSBus.")) {
				if (c.op.equals("=") && c.value != null) p.put(c.column, c.value.toString());
				continue;
			}
			String op = c.op.equals("=") ? "eq" : c.op.equals("<") ? "lt" : c.op.equals("<=") ? "le"
				: c.op.equals(">") ? "gt" : c.op.equals(">=") ? "ge" : "ne";
			filter.append(filter.length() > 0 ? " " + c.join + " " : "").append(c.open).append(serviceName(c.column)).append(' ').append(op).append(' ').append(oDataLiteral(c.value)).append(c.close);
		}
		if (filter.length() > 0) p.put("ODataFilter", filter.toString());
		List<String> order = new ArrayList<String>();
		for (String o : orderBy) order.add(serviceName(o.replace(" desc", "")) + (o.endsWith(" desc") ? " desc" : ""));
		if (!order.isEmpty()) p.put("ODataOrderBy", String.join(",", order));
		if (limit >= 0) p.put("limit", String.valueOf(limit));
		if (offset >= 0) p.put("offset", String.valueOf(offset));
		return p;
	}

	String serviceName(String column) {
		String name = serviceNames.get(column.toLowerCase());
		return name == null ? column : name;
	}

	static String oDataLiteral(Object v) {
		if (v == null) return "null";
		if (v instanceof Number || v instanceof Boolean) return v.toString();
		return "'" + v.toString().replace("'", "''") + "'";
	}

	public String getQueryText() { return text; }
	public DerivedSelect getSelectStatement() { return select; }
	public String getTableName() { return select == null ? null : select.tableName; }
	public CompoundStatement getCompoundStatement() { return compound; }
	public TableDefinition getTableDefinition() { return tableDefinition; }

	private String next() {
		if (pos >= tokens.size()) throw unexpected("");
		return tokens.get(pos++);
	}

	private boolean accept(String word) {
		if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) { pos++; return true; }
		return false;
	}

	private void expect(String word) {
		String t = next();
		if (!t.equalsIgnoreCase(word)) throw unexpected(t);
	}

	private int number() {
		String t = next();
		try { return Integer.parseInt(t); } catch (NumberFormatException e) { throw unexpected(t); }
	}

	private static final List<String> KEYWORDS = java.util.Arrays.asList("SELECT", "FROM", "WHERE", "AND", "ORDER", "BY", "LIMIT", "OFFSET", "TOP", "SET", "VALUES");
	static final List<String> WRITES = java.util.Arrays.asList("INSERT", "UPDATE", "DELETE");
	static final List<String> CALLS = java.util.Arrays.asList("{", "CALL", "EXEC", "EXECUTE");

	private static boolean isName(String t) {
		if (KEYWORDS.contains(t.toUpperCase())) return false;
		char c = t.charAt(0);
		return Character.isLetter(c) || c == '_' || c == '[' || c == '"';
	}

	private static String unquote(String t) {
		char c = t.charAt(0);
		return c == '[' || c == '"' ? t.substring(1, t.length() - 1) : t;
	}

	private static String literalText(String t) {
		return t.startsWith("'") ? t.substring(1, t.length() - 1).replace("''", "'") : t;
	}

	private static RsbException unexpected(String token) {
		return ErrorMessages.createException("QueryException", "Unexpected token encountered: [{0}].", token);
	}

	/** Names ([x], "x", a.b), numbers, 'strings' ('' inside), operators and single characters. */
	static List<String> tokenize(String sql) {
		List<String> out = new ArrayList<String>();
		int i = 0, n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			int s = i;
			if (Character.isWhitespace(c)) { i++; continue; }
			if (c == '\'') {
				for (i++; i < n; i++) {
					if (sql.charAt(i) == '\'') {
						if (i + 1 < n && sql.charAt(i + 1) == '\'') i++;
						else break;
					}
				}
				if (i >= n) throw unexpected(sql.substring(s));
				i++;
			} else if (c == '[' || c == '"') {
				i = sql.indexOf(c == '[' ? ']' : '"', i + 1);
				if (i < 0) throw unexpected(sql.substring(s));
				i++;
			} else if (Character.isLetterOrDigit(c) || c == '_' || (c == '-' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
				i++;
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_.$@".indexOf(sql.charAt(i)) >= 0)) i++;
			} else if ((c == '<' || c == '>' || c == '!') && i + 1 < n && (sql.charAt(i + 1) == '=' || (c == '<' && sql.charAt(i + 1) == '>'))) {
				i += 2;
			} else {
				i++;
			}
			out.add(sql.substring(s, i));
		}
		return out;
	}
}
