package LorbeRo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A SQL statement as given. The statement parser (issue 5) fills the select, compound and
 * table-definition parts; until then only the text and its parameters are kept.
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
		return u;
	}

	public String getQueryText() { return text; }
	public DerivedSelect getSelectStatement() { return select; }
	public CompoundStatement getCompoundStatement() { return compound; }
	public TableDefinition getTableDefinition() { return tableDefinition; }
}
