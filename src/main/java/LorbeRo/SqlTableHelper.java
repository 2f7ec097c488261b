/*
 * Creates, fills, reads and drops "#Temp" tables by building SQL strings and running them through
 * the CallHandler's callOperation. Table and column names are bracket-quoted. Insert values are
 * passed as @paramN parameters rather than spliced into the SQL. selectFrom also accepts inline
 * XML or JSON. There the parser calls back addRow for each row, and addRow appends a copy of the
 * current result to the shared rows vector, which selectFrom clears at the start of each call.
 * Every query here runs with errors suppressed, so failures show up as null or false results.
 */
package LorbeRo;

import java.util.Vector;

public class SqlTableHelper implements RowListener, ResultSink {
	public static final String LAST_RESULT_INFO_NAME = "LastResultInfo";
	public static final String SUCCESS = "Success";
	public static final String ERROR_STATUS_CODE = "ErrorStatusCode";
	public static final String ERROR_MESSAGE = "ErrorMessage";
	public static final String ERROR_DESCRIPTION = "ErrorDescription";
	
	public static enum SelectAction { NONE, InsertSelect, UpdateSelect, UpsertSelect, DeleteSelect }
	/**
	 * RESULT_INFO_NAMES, _TYPES and _SIZES are parallel arrays. A size of -1 means the type gets
	 * no length suffix.
	 */
	public static final String[] RESULT_INFO_NAMES = new String[]{SUCCESS, ERROR_STATUS_CODE, ERROR_MESSAGE, ERROR_DESCRIPTION};
	public static final String[] RESULT_INFO_TYPES = new String[]{"Boolean", "INTEGER", "VARCHAR", "VARCHAR"};
	public static final int[] RESULT_INFO_SIZES = new int[]{-1, -1, 2000, 2000};
	
	private CallHandler connection = null;
	private Vector<Item> rows = new Vector<Item>();
	
	public SqlTableHelper(CallHandler connection) throws RsbException {
		this.connection = connection;
	}
	
	/**
	 * The checks run in a fixed order and a later match overrides an earlier one. For example, a
	 * record with both InsertSelect and DeleteSelect yields DeleteSelect.
	 */
	public static SelectAction getSelectAction(Item record) throws RsbException {
		SelectAction action = SelectAction.NONE;
		
		if (!StringUtils.isEmpty(record.get("InsertSelect"))) {
			action = SelectAction.InsertSelect;
		}
		if (!StringUtils.isEmpty(record.get("UpdateSelect"))) {
			action = SelectAction.UpdateSelect;
		}
		if (!StringUtils.isEmpty(record.get("UpsertSelect"))) {
			action = SelectAction.UpsertSelect;
		}
		if (!StringUtils.isEmpty(record.get("DeleteSelect"))) {
			action = SelectAction.DeleteSelect;
		}
		
		return action;
	}
	
	/**
	 * The four status columns come first and the caller's columns follow. The table name
	 * LastResultInfo ends up as [LastResultInfo#Temp].
	 */
	public ColumnInfo[] createLastResultInfoTable(ColumnInfo[] columns) throws RsbException {
		ColumnInfo[] cols = new ColumnInfo[RESULT_INFO_NAMES.length + columns.length];
		for (int i = 0; i < RESULT_INFO_NAMES.length; i ++) {
			cols[i] = new ColumnInfo(RESULT_INFO_NAMES[i], RESULT_INFO_TYPES[i], RESULT_INFO_SIZES[i]);
		}
		for (int i = 0; i < columns.length; i ++) {
			cols[i + RESULT_INFO_NAMES.length] = columns[i];
		}
		return createTable(LAST_RESULT_INFO_NAME, cols);
	}
	
	/**
	 * Builds each definition from the column's name, type and size. For example,
	 * Success/Boolean/-1 gives "[Success] Boolean" and ErrorMessage/VARCHAR/2000 gives
	 * "[ErrorMessage] VARCHAR(2000)". Returns the same columns on success, and null if the name is
	 * empty or the query fails.
	 */
	public ColumnInfo[] createTable(String tableName, ColumnInfo[] columns) throws RsbException {
		ColumnInfo[] created = null;
		if (!StringUtils.isEmpty(tableName)) {
			tableName = quoteTableName(tableName);
			
			StringBuilder columnDefs = new StringBuilder();
			for (int i = 0; i < columns.length; i ++) {
				if (columnDefs.length() > 0) { columnDefs.append(", "); }
				columnDefs.append(bracketIdentifier(columns[i].getName()) + " " + columns[i].getTypeName());
				if (columns[i].getSize() > -1) {
					columnDefs.append("(" + columns[i].getSize() + ")");
				}
			}
			// The parenthesised list is added only when there is at least one column.
			if (columnDefs.length() > 0) {
				columnDefs.insert(0, "(").append(")");
			}
			
			Object table = executeQuery("CREATE TABLE " + tableName + " " + columnDefs.toString(), false, false, connection.newItem());
			if (table != null) { created = columns; }
		}
		return created;
	}

	public boolean dropTable(String tableName) throws RsbException {
		boolean dropped = false;
		if (!StringUtils.isEmpty(tableName)) {
			tableName = quoteTableName(tableName);
			
			Object table = executeQuery("DROP TABLE " + tableName, false, false, connection.newItem());
			if (table == null) { dropped = false; }
			else { dropped = true; }
		}
		
		return dropped;
	}

	public boolean insertRow(String tableName, ColumnInfo[] columns, String[] values) throws RsbException {
		boolean inserted = false;
		// Nothing runs, and false is returned, unless the name is non-empty and values is
		// non-empty and the same length as columns.
		if (!StringUtils.isEmpty(tableName) && (values.length > 0) && (values.length == columns.length)) {
			StringBuilder query = new StringBuilder();
			tableName = quoteTableName(tableName);
			query.append("INSERT INTO " + tableName + " (");
			
			boolean first = true;
			for (int i = 0; i < columns.length; i ++) {
				// A null value leaves out both its column and its placeholder. Placeholders keep
				// their position, so values {"a", null, "c"} produce @param1 and @param3.
				if (values[i] != null) {
					if (!first) { query.append(", "); }
					else { first = false; }
					query.append(bracketIdentifier(columns[i].getName()));
				}
			}
			
			query.append(") VALUES (");
			first = true;
			for (int i = 0; i < values.length; i ++) {
				if (values[i] != null) {
					if (!first) { query.append(", "); }
					else { first = false; }
					query.append("@param" + (i + 1));
				}
			}
			query.append(")");
			
			Item record = connection.newItem();
			setParameters(record, values);
			
			Object table = executeQuery(query.toString(), false, false, record);
			if (table != null) { inserted = true; }
		}
		return inserted;
	}
	
	/**
	 * Returns null when the query fails, because errors are suppressed.
	 */
	public Item[] selectAllRows(String tableName) throws RsbException {
		tableName = quoteTableName(tableName);
		return executeQuery("SELECT * FROM " + tableName, false, true, connection.newItem());
	}
	
	@SuppressWarnings("deprecation")
	public Item[] selectFrom(String value, String arg, String rootTagName, boolean XmlEnabled, boolean JsonEnabled) throws RsbException {
		Item[] table = null;
		// addRow collects only this call's parsed rows.
		rows.clear();
		value = StringUtils.unescape(value);
		value = StringUtils.trim(value);
		
		boolean isTempTableValue = false;
		boolean isXmlValue = false;
		boolean isJsonValue = false;
		
		if (!StringUtils.isEmpty(value)) {
			int i = -1;
			// Values wrapped in <> are treated as XML and values wrapped in {} as JSON. Otherwise,
			// "#temp" after the first character marks a temp table name. For example,
			// "orders#temp1" is cut to "orders", which quoteTableName turns into [orders#Temp].
			if (value.startsWith("<") && value.endsWith(">")) {
				isXmlValue = true;
			} else if (value.startsWith("{") && value.endsWith("}")) {
				isJsonValue = true;
			} else if ((i = value.toLowerCase().indexOf("#temp")) > 0) {
				value = value.substring(0, value.toLowerCase().indexOf("#temp"));
				isTempTableValue = true;
			}
			
			if (isXmlValue && XmlEnabled) {
				CallHandler session = new SessionHandler().newCallHandler();
				XmlRowParser instance = new XmlRowParser(session);
				instance.setListener(this);
				// Rows are read from the path /rootTagName/Row. addRow collects them during parse,
				// and they are then copied into the array.
				instance.parse(value, "/" + rootTagName + "/Row");
				table = new Item[rows.size()];
				for (int index = 0; index < rows.size(); index++) {
					table[index] = rows.elementAt(index);
				}
			}
			else if (isJsonValue && JsonEnabled) {
				CallHandler session = new SessionHandler().newCallHandler();
				JsonRowParser j = new JsonRowParser(session);
				j.setListener(this);
				j.parse(value, "/json");
				table = new Item[rows.size()];
				for (int index = 0; index < rows.size(); index++) {
					table[index] = rows.elementAt(index);
				}
			} 
			else if (isTempTableValue) {
				value = quoteTableName(value);
				table = executeQuery(String.format("SELECT * FROM %1$s", value), false, true, connection.newItem());
			}
			else {
				// This is also reached when the value is XML or JSON but that format is disabled.
				// An empty value skips all of this and returns null.
				throw new RsbException("500", "The input for " + arg + " was not recognized as a valid table name or aggregate.");
			}
		}
		return table;
	}
	
	@SuppressWarnings("deprecation")
	public boolean isSpecialTable(String value) throws RsbException {
		boolean special = false;
		value = StringUtils.unescape(value);
		value = StringUtils.trim(value);
		if (value.startsWith("<") && value.endsWith(">")) {
			special = true;
		} else if (value.startsWith("{") && value.endsWith("}")) {
			special = true;
		} else if (value.toLowerCase().indexOf("#temp") > 0) {
			// Recognising a temp table name here also drops that table, and the result is whether
			// the drop succeeded.
			special = dropTable(value);
		}
		
		return special;
	}
	
	/**
	 * #Temp is appended first, so the bracket strip applies only to names that already contain
	 * #temp. For example, "[t#Temp]" comes back as [t#Temp], while "[t]" becomes "[t]#Temp" and
	 * then [[t]]#Temp].
	 */
	private String quoteTableName(String tableName) {
		if (tableName.toLowerCase().indexOf("#Temp".toLowerCase()) == -1) {
			tableName += "#Temp";
		}
		if ((tableName.length() > 1) && tableName.startsWith("[") && tableName.endsWith("]")) {
			tableName = tableName.substring(1, tableName.length() - 1).replace("]]", "]");
		}
		return bracketIdentifier(tableName);
	}
	
	/**
	 * Doubles every "]" and wraps the name in brackets. For example, a]b becomes [a]]b].
	 * String.valueOf turns a null name into "null".
	 */
	private static String bracketIdentifier(String name) {
		return "[" + String.valueOf(name).replace("]", "]]") + "]";
	}
	
	/**
	 * Picks a query operation when rows are wanted and an execute operation otherwise. It writes
	 * query and connection into the given Item, so the caller's record is changed. An RsbException
	 * gives null unless throwOnError is set, and every caller here passes false.
	 */
	private Item[] executeQuery(String query, boolean throwOnError, boolean getTable, Item inputs) throws RsbException {
		Item[] result = null;
		
		try {
			ItemReference operation = null;
			if (getTable) { operation = new QueryOperation(); }
			else { operation = new ExecuteOperation(); }
			inputs.put("query", query);
			inputs.put("connection", "");
			result = ((CallHandlerImpl) connection).callOperation(operation, inputs);
		} catch (RsbException ex) {
			if (throwOnError){
				throw ex;
			}
		}
		
		return result;
	}
	
	private void setParameters(Item record, String[] params) throws RsbException {
		if (params != null) {
			for (int i = 0; i < params.length; i ++) {
				// Each key param:paramN matches the @paramN placeholder built by insertRow, and
				// null entries are stored as well.
				record.put("param:param" + (i + 1), params[i]);
			}
		}
	}
	
	/**
	 * The XML and JSON parsers call this for each parsed row. It copies the handler's current
	 * result into a fresh Item and appends it to rows.
	 */
	public void addRow(CallHandler connection) throws RsbException {
		Item props = connection.newItem();
		StringUtils.copyInto(connection.getResult(), props, false);
		rows.add(props);
	}

}
