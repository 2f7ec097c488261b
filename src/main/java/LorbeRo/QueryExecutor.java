package LorbeRo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Runs a parsed statement with a CommandBuilder: a SELECT reads the table's rows through the
 * connection's table-data call and its next pages, keeps the rows the WHERE condition holds for,
 * sorts them by ORDER BY, cuts them to TOP/LIMIT and names the selected columns. '?' in the WHERE
 * condition takes the parameters in order.
 */
public class QueryExecutor {
	final ODataConnection connection;
	public CommandBuilder builder;
	public CommandBuilder command;
	public Object settings;
	public int offset;
	private ArrayList parameters;

	public QueryExecutor(ODataConnection connection) {
		this.connection = connection;
	}

	public void setParameters(ArrayList parameters) {
		this.parameters = parameters;
	}

	public ActiveScript execute(IdentifierUtil script) throws Exception {
		DerivedSelect select = script.getSelectStatement();
		if (select == null) throw ErrorFactory.create("QueryExecutor", "Only SELECT statements can be run: [{0}].", script.getQueryText());
		connection.startTime = System.currentTimeMillis();
		connection.rowsReturned = 0;
		connection.compileScript(script);
		List<Item> schema = connection.getColumns(select.tableName, SchemaReader.SchemaType.ADO_NET_SCHEMA);
		List<Item> columns = new ArrayList<Item>();
		for (ColumnRef ref : select.columns) {
			if (ref.name.equals("*")) {
				columns.addAll(schema);
				continue;
			}
			Item c = find(schema, ref.name);
			if (c == null) throw ErrorFactory.create("QueryExecutor", "Column [{0}] is not in table [{1}].", ref.name, select.tableName);
			Item named = new RowWrapper(new ItemData());
			named.copyFrom(c);
			named.setValue("COLUMN_NAME", ref.alias);
			columns.add(named);
		}
		ScriptSource source = new ScriptSource();
		source.script = script;
		connection.scriptSource = source;
		connection.rowLimit = select.orderBy.isEmpty() && select.whereClause == null ? select.limit : -1;
		try {
			return run(select, schema, columns, source);
		} finally {
			connection.rowLimit = -1;
			connection.scriptSource = null;
		}
	}

	private ActiveScript run(DerivedSelect select, List<Item> schema, List<Item> columns, ScriptSource source) throws Exception {
		Hashtable params = new Hashtable();
		connection.clearNextPage();
		Vector page = connection.executeCall(select.tableName, params, ODataConnection.HTTP_GET, CallType.CALL_TABLE_DATA);
		ActiveScript pages = new ActiveScript();
		if (!page.isEmpty()) connection.setNextPage((Item) page.get(page.size() - 1), params, select.tableName, source);
		pages.nextPage = connection.nextPageState;
		connection.onPageFetched(0, page.size());
		List<Item> rows = new ArrayList<Item>(RowFactory.createRows(page));
		while (!connection.hasMorePages && pages.nextPage != null && (connection.rowLimit == -1 || rows.size() <= connection.rowLimit)) {
			rows.addAll(connection.fetchNextPage(pages));
		}
		List<Item> chosen = new ArrayList<Item>();
		for (Item row : rows) if (select.whereClause == null || holds(select.whereClause.toSql(), row)) chosen.add(row);
		for (int i = select.orderBy.size() - 1; i >= 0; i--) {
			final String[] o = select.orderBy.get(i);
			Collections.sort(chosen, (a, b) -> (o[1].equals("DESC") ? -1 : 1) * compare(a.getValue(o[0]), b.getValue(o[0])));
		}
		if (select.limit >= 0 && chosen.size() > select.limit) chosen = chosen.subList(0, select.limit);
		List<Item> result = new ArrayList<Item>();
		for (Item row : chosen) {
			Item r = new RowWrapper(new ItemData());
			for (ColumnRef ref : select.columns) {
				if (ref.name.equals("*")) {
					for (Item c : schema) r.setValue(c.getValue("COLUMN_NAME"), row.getValue(c.getValue("COLUMN_NAME")));
				} else {
					r.setValue(ref.alias, row.getValue(find(schema, ref.name).getValue("COLUMN_NAME")));
				}
			}
			result.add(r);
		}
		return StatementFactory.create(result, columns, connection);
	}

	private static Item find(List<Item> schema, String name) {
		for (Item c : schema) if (name.equalsIgnoreCase(c.getValue("COLUMN_NAME"))) return c;
		return null;
	}

	/** Conditions "column op value" joined by AND, or by OR between AND groups. */
	private boolean holds(String where, Item row) throws Exception {
		TokenReader r = new TokenReader(where);
		int next = 0;
		boolean any = false, all = true;
		while (true) {
			ScriptConstant column = r.next(), op = r.next(), value = r.next();
			if (value.isEnd()) throw ErrorFactory.create("QueryException", "Expected a condition but found [{0}].", where);
			String v = value.text;
			if (v.equals("?")) {
				if (parameters == null || next >= parameters.size()) throw ErrorFactory.create("QueryException", "No value was given for parameter {0}.", next + 1);
				Object p = parameters.get(next++);
				v = p == null ? null : p.toString();
			}
			all &= test(row.getValue(column.text), op.value.toUpperCase(), v);
			ScriptConstant joint = r.next();
			if (joint.isEnd() || joint.equals("OR")) {
				any |= all;
				all = true;
				if (joint.isEnd()) return any;
			} else if (!joint.equals("AND")) {
				throw ErrorFactory.create("QueryException", "Unexpected token encountered: [{0}].", joint.value);
			}
		}
	}

	private static boolean test(String a, String op, String b) {
		if (a == null || b == null) return false;
		if (op.equals("LIKE")) return a.toLowerCase().matches(b.toLowerCase().replace(".", "\\.").replace("%", ".*").replace("_", "."));
		int c = compare(a, b);
		switch (op) {
		case "=": return c == 0;
		case "<>": case "!=": return c != 0;
		case "<": return c < 0;
		case ">": return c > 0;
		case "<=": return c <= 0;
		case ">=": return c >= 0;
		default: throw ErrorFactory.create("QueryException", "Unknown operator [{0}].", op);
		}
	}

	/** Numbers by value, other values as text; null first. */
	private static int compare(String a, String b) {
		if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
		try {
			return new BigDecimal(a).compareTo(new BigDecimal(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
}
