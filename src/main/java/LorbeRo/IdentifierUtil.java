package LorbeRo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A SQL statement as given, parsed: its kind (the first keyword) and table; a SELECT also gets
 * its select part: TOP, the columns (or *), FROM table, WHERE, ORDER BY and LIMIT, in that order.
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

	public Query query = new Query();
	String text;
	/** SELECT, INSERT, UPDATE, DELETE, ... as written first, in capitals. */
	public String kind;
	public String tableName;
	DerivedSelect select;
	CompoundStatement compound;
	TableDefinition tableDefinition;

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
		try {
			TokenReader r = new TokenReader(sql);
			ScriptConstant t = r.next();
			if (t.isEnd()) throw ErrorFactory.create("QueryException", "The statement is empty.");
			u.kind = t.value.toUpperCase();
			if (u.kind.equals("SELECT")) {
				u.select = select(r);
				u.tableName = u.select.tableName;
			} else {
				// the table follows INTO (INSERT), FROM (DELETE) or the keyword itself (UPDATE)
				ScriptConstant n = r.next();
				if (n.equals("INTO") || n.equals("FROM")) n = r.next();
				u.tableName = n.text;
			}
		} catch (SqlParseException e) {
			throw new RsbException("QueryException", e.getMessage());
		}
		return u;
	}

	private static DerivedSelect select(TokenReader r) throws SqlParseException {
		int at = r.getIndex();
		DerivedSelect s = new DerivedSelect(r);
		r.setIndex(at);
		if (r.peek().equals("TOP")) {
			r.next();
			s.limit = count(r.next());
		}
		do {
			ColumnRef c = new ColumnRef();
			ScriptConstant n = r.next();
			if (n.isEnd() || n.equals("FROM")) throw ErrorFactory.create("QueryException", "Expected a column but found [{0}].", n.value);
			c.name = c.alias = n.text;
			if (r.peek().equals("AS")) {
				r.next();
				c.alias = r.next().text;
			}
			s.columns.add(c);
		} while (r.peek().equals(",") && r.next() != null);
		ScriptConstant f = r.next();
		if (!f.equals("FROM")) throw ErrorFactory.create("QueryException", "Expected FROM but found [{0}].", f.value);
		ScriptConstant table = r.next();
		if (table.isEnd()) throw ErrorFactory.create("QueryException", "Expected a table name.");
		s.tableName = table.text;
		if (r.peek().equals("WHERE")) {
			r.next();
			s.whereClause = FilterClause.parse(r);
		}
		if (r.peek().equals("ORDER")) {
			r.next();
			if (!r.next().equals("BY")) throw ErrorFactory.create("QueryException", "Expected BY after ORDER.");
			do {
				String[] o = { r.next().text, "ASC" };
				if (r.peek().equals("ASC") || r.peek().equals("DESC")) o[1] = r.next().value.toUpperCase();
				s.orderBy.add(o);
			} while (r.peek().equals(",") && r.next() != null);
		}
		if (r.peek().equals("LIMIT")) {
			r.next();
			s.limit = count(r.next());
		}
		ScriptConstant rest = r.next();
		if (!rest.isEnd()) throw ErrorFactory.create("QueryException", "Unexpected token encountered: [{0}].", rest.value);
		return s;
	}

	private static int count(ScriptConstant t) {
		try {
			return Integer.parseInt(t.value);
		} catch (NumberFormatException e) {
			throw ErrorFactory.create("QueryException", "Expected a row count but found [{0}].", t.value);
		}
	}

	public String getQueryText() { return text; }
	public DerivedSelect getSelectStatement() { return select; }
	public CompoundStatement getCompoundStatement() { return compound; }
	public TableDefinition getTableDefinition() { return tableDefinition; }
}
