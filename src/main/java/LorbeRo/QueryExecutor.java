package LorbeRo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Runs a parsed statement with a CommandBuilder. */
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

	/** Values (QueryParam) for the statement's ? parameters, in order. */
	public void setParameters(ArrayList parameters) {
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
			connection.startTime = System.currentTimeMillis();
			connection.rowsReturned = 0;
			connection.compileScript(script);
			ScriptSource source = new ScriptSource();
			source.script = script;
			connection.scriptSource = source;
			ActiveScript active = connection.prepareScript(script, null);
			connection.setActiveScript(active);
			connection.clearNextPage();
			String schemaFile = connection.getSchemaFile(active.tableName, true, new Boolean[1]);
			Vector result = connection.executeCall(schemaFile, active.params, ODataConnection.HTTP_GET, CallType.CALL_TABLE_DATA);
			List<Item> rows = connection.evaluateScriptTables(RowFactory.createRows(result));
			if (!rows.isEmpty()) {
				connection.setNextPage(rows.get(rows.size() - 1), active.params, schemaFile, source);
			}
			active.nextPage = connection.nextPageState;
			rows = cut(rows, active);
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

	/** Cuts rows to rowLimit (-1: none); a cut result fetches no further pages. */
	List<Item> cut(List<Item> rows, ActiveScript active) {
		int limit = connection.rowLimit;
		if (limit == -1 || rows.size() <= limit) return rows;
		active.nextPage = null;
		return rows.subList(0, limit);
	}
}
