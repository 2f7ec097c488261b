package LorbeRo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/** Runs a parsed statement with a CommandBuilder. */
public class QueryExecutor {
	final ODataConnection connection;
	public CommandBuilder builder;
	public CommandBuilder command;
	public Object settings;
	public int offset;
	private List parameters;

	public QueryExecutor(ODataConnection connection) {
		this.connection = connection;
	}

	/** Values (QueryParam) for the statement's ? parameters, in order. */
	public void setParameters(List parameters) {
		this.parameters = parameters;
	}

	/**
	 * Runs a SELECT through its table script; the rows, cut to the connection's rowLimit, become
	 * the connection's last results and its table result set, which fetches further pages; that
	 * result set is returned (the prepared script when there is none).
	 */
	public ActiveScript execute(IdentifierUtil script) throws RsbException {
		try {
			if (parameters != null) {
				Object[] values = new Object[script.parameterCount];
				for (int i = 0; i < values.length && i < parameters.size(); i++) values[i] = ((QueryParam) parameters.get(i)).value;
				script.setParameters(values);
			}
			if (script.procedure != null) return call(script);
			connection.startTime = System.currentTimeMillis();
			connection.rowsReturned = 0;
			connection.compileScript(script);
			ScriptSource source = new ScriptSource();
			source.script = script;
			connection.scriptSource = source;
			if (script.getTableName().isEmpty()) {
				// calls without FROM: one row of their values
				List<Item> columns = new ArrayList<Item>();
				for (ColumnRef ref : script.getSelectStatement().columns) columns.add(connection.getScriptTable(ref.name).toColumn());
				connection.createTableResultSet(connection.evaluateScriptTables(new ArrayList<Item>(List.of(RowFactory.newRow()))), columns);
				return (ActiveScript) connection.getTableResultSet();
			}
			ActiveScript active = connection.prepareScript(script, null);
			connection.setActiveScript(active);
			connection.clearNextPage();
			// a query kept in the query cache, or Offline the cache database, answers without the service
			List<Item> kept = connection.cachedRows(script);
			if (kept != null) {
				connection.rowsReturned = kept.size();
				connection.setLastResults(active.tableName, kept);
				connection.createTableResultSet(kept, active.columns);
				return (ActiveScript) connection.getTableResultSet();
			}
			String schemaFile = connection.getSchemaFile(active.tableName, true, new Boolean[1]);
			Vector result = connection.executeCall(schemaFile, active.params, ODataConnection.HTTP_GET, CallType.CALL_TABLE_DATA);
			List<Item> rows = connection.evaluateScriptTables(RowFactory.createRows(result));
			if (!rows.isEmpty()) {
				connection.setNextPage(rows.get(rows.size() - 1), active.params, schemaFile, source);
			}
			active.nextPage = connection.nextPageState;
			rows = cut(rows, active);
			// with QueryCache, AutoCache or CACHE: every page, kept and mirrored into the cache database
			rows = connection.keepRows(script, active, rows);
			connection.rowsReturned = rows.size();
			connection.setLastResults(active.tableName, rows);
			connection.createTableResultSet(rows, active.columns);
			if (connection.getTableResultSet() instanceof CursorResultSet) {
				((CursorResultSet) connection.getTableResultSet()).nextPage = active.nextPage;
				return (CursorResultSet) connection.getTableResultSet();
			}
			return active;
		} catch (RsbException e) {
			throw e;
		} catch (Exception e) {
			throw new RsbException("QueryExecutor", e.getMessage());
		}
	}

	/**
	 * Runs a procedure call: the function import (odataCallFunction) with a value for each of its IN
	 * parameters, by name or in their order; its rows become a result set through QueryResultCursor.
	 */
	ActiveScript call(IdentifierUtil script) throws Exception {
		List<Item> in = connection.getProcedureParameters(script.procedure);
		if (in.size() != script.values.size()) {
			throw ErrorMessages.createException("QueryException", "The number of parameters specified is not valid.");
		}
		Hashtable params = new Hashtable();
		params.put("sp", script.procedure);
		for (int i = 0; i < in.size(); i++) {
			IdentifierUtil.Condition c = script.values.get(i);
			params.put("param:" + (c.column != null ? c.column : in.get(i).getValue("ParameterName").substring(1)), IdentifierUtil.oDataLiteral(c.value));
		}
		Vector rows = connection.executeCall("odataCallFunction", params, ODataConnection.HTTP_GET, CallType.CALL_OPERATION);
		return new QueryResultCursor(script.procedure, new ArrayList<String>(), RowFactory.createRows(rows), connection).getResultSet();
	}

	/**
	 * Runs an INSERT (POST of the values), or an UPDATE or DELETE of the rows its WHERE selects:
	 * one row by its id or key (MERGE, DELETE), several deleted in one batch through a temp table of
	 * the rows. The written rows become the connection's last results, an inserted row's key its
	 * lastIdentity; the count of changed rows (0 where the WHERE selects none) is returned.
	 */
	public int executeUpdate(IdentifierUtil script) throws Exception {
		connection.compileScript(script);
		ScriptSource source = new ScriptSource();
		source.script = script;
		connection.scriptSource = source;
		ActiveScript active = connection.prepareScript(script, null);
		String schemaFile = connection.getSchemaFile(active.tableName, true, new Boolean[1]);
		Hashtable params = script.getWriteParams();
		List<Item> written = new ArrayList<Item>();
		int count;
		if (script.kind.equals("INSERT")) {
			written = RowFactory.createRows(connection.executeCall(schemaFile, params, ODataConnection.HTTP_POST, CallType.CALL_TABLE_DATA));
			count = written.size();
			for (Item col : active.columns) {
				if (ColumnInfo2.isKey(col) && !written.isEmpty()) connection.lastIdentity = written.get(0).getValue(col.getValue("COLUMN_NAME"));
			}
		} else {
			List<Item> selected = new ArrayList<Item>();
			Hashtable query = active.params;
			while (query != null) {
				List<Item> page = RowFactory.createRows(connection.executeCall(schemaFile, query, ODataConnection.HTTP_GET, CallType.CALL_TABLE_DATA));
				selected.addAll(page);
				String next = page.isEmpty() ? null : page.get(page.size() - 1).getValue("rows@next");
				query = null;
				if (next != null) {
					query = new Hashtable();
					query.put("table", active.tableName);
					query.put("rows@next", next);
				}
			}
			int method = script.kind.equals("UPDATE") ? ODataConnection.HTTP_MERGE : ODataConnection.HTTP_DELETE;
			// AutoCache: the rows a DELETE selects leave the cache database (a refused delete returns with the next SELECT)
			if (method == ODataConnection.HTTP_DELETE && connection.isAutoCache()) connection.cacheRows(active.tableName, active.columns, selected, true);
			if (method == ODataConnection.HTTP_DELETE && selected.size() > 1) return bulkDelete(schemaFile, active.tableName, selected);
			for (Item row : selected) {
				// the row's id, else (UseIdUrl=false) its values, of which the operation takes the key
				Hashtable p = new Hashtable(params);
				for (String name : row.getNames()) {
					if (!p.containsKey(name) && row.getValue(name) != null && !name.contains("@")) p.put(name, row.getValue(name));
				}
				written.addAll(RowFactory.createRows(connection.executeCall(schemaFile, p, method, CallType.CALL_TABLE_DATA)));
			}
			count = selected.size();
		}
		connection.setLastResults(active.tableName, written);
		return count;
	}

	/**
	 * Inserts the rows of an INSERT, one per set of ? values, in one batch (InsertSelect) through a
	 * temp table of their values; per row 1, or Statement.EXECUTE_FAILED where the service refused it,
	 * which throws a BatchUpdateException with the service's (first) message and these counts.
	 */
	public int[] batchInsert(IdentifierUtil script, List<Object[]> sets) throws Exception {
		connection.compileScript(script);
		ActiveScript active = connection.prepareScript(script, null);
		String schemaFile = connection.getSchemaFile(active.tableName, true, new Boolean[1]);
		SqlTableHelper temp = new SqlTableHelper(new CallHandlerImpl(new ExecutionContext()));
		ColumnInfo[] cols = new ColumnInfo[script.values.size()];
		for (int i = 0; i < cols.length; i++) cols[i] = new ColumnInfo(script.values.get(i).column, "VARCHAR", 2000);
		String name = "Ins" + System.nanoTime() + "#Temp";
		temp.createTable(name, cols);
		for (Object[] set : sets) {
			script.setParameters(set);
			String[] values = new String[cols.length];
			for (int i = 0; i < cols.length; i++) {
				Object v = script.values.get(i).value;
				values[i] = v == null ? null : v.toString();
			}
			temp.insertRow(name, cols, values);
		}
		Hashtable p = new Hashtable();
		p.put("table", active.tableName);
		p.put("TempSelectTable", name);
		p.put("InsertSelect", "true");
		connection.executeCall(schemaFile, p, ODataConnection.HTTP_POST, CallType.CALL_TABLE_DATA);
		Item[] results = temp.selectAllRows("LastResultInfo");
		int[] counts = new int[results == null ? 0 : results.length];
		String error = null;
		for (int i = 0; i < counts.length; i++) {
			counts[i] = StringUtils.toBoolean(results[i].getValue("Success"), false) ? 1 : java.sql.Statement.EXECUTE_FAILED;
			if (counts[i] < 0 && error == null) error = results[i].getValue("ErrorMessage");
		}
		if (error != null) throw new java.sql.BatchUpdateException(error, counts);
		return counts;
	}

	/** Deletes the rows (their id, or key values) in one batch (DeleteSelect); the count of rows deleted. */
	int bulkDelete(String schemaFile, String table, List<Item> rows) throws Exception {
		SqlTableHelper temp = new SqlTableHelper(new CallHandlerImpl(new ExecutionContext()));
		String[] names = rows.get(0).getNames();
		ColumnInfo[] cols = new ColumnInfo[names.length];
		for (int i = 0; i < names.length; i++) cols[i] = new ColumnInfo(names[i], "VARCHAR", 2000);
		String name = "Del" + System.nanoTime() + "#Temp";
		temp.createTable(name, cols);
		for (Item row : rows) {
			String[] values = new String[names.length];
			for (int i = 0; i < names.length; i++) values[i] = row.getValue(names[i]);
			temp.insertRow(name, cols, values);
		}
		Hashtable p = new Hashtable();
		p.put("table", table);
		p.put("TempSelectTable", name);
		p.put("DeleteSelect", "true");
		connection.executeCall(schemaFile, p, ODataConnection.HTTP_DELETE, CallType.CALL_TABLE_DATA);
		int deleted = 0;
		for (Item r : temp.selectAllRows("LastResultInfo")) {
			if (StringUtils.toBoolean(r.getValue("Success"), false)) deleted++;
		}
		return deleted;
	}

	/** Cuts rows to rowLimit (-1: none); a cut result fetches no further pages. */
	List<Item> cut(List<Item> rows, ActiveScript active) {
		int limit = connection.rowLimit;
		if (limit == -1 || rows.size() <= limit) return rows;
		active.nextPage = null;
		return rows.subList(0, limit);
	}
}
