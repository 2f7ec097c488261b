/*
 * Answers schema and statement requests for its executor base class from a MetaDataConnection.
 * Each operation takes the database name and connection string from the inherited propertyBag and
 * refuses an empty database before asking db_. SELECTs on the INFORMATION_SCHEMA schema are
 * answered from rows built in memory by listMetadata, with column descriptions taken from
 * TableRegistry. Other SQL is parsed by IdentifierUtil and run by runCommand on a connection from
 * db_.openMetaData. readColumnsMetadata and readRows turn a cursor into ColumnInfo arrays and
 * string-valued rows, and a result that is not a cursor yields no columns and is reported as an
 * affected-row count.
 */
package LorbeRo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class SchemaProvider extends MysqlStatementExecutor {
	/**
	 * The schema name that runSelect routes to listMetadata, compared ignoring case.
	 */
	private static final String infoName_ = "INFORMATION_SCHEMA";

	/**
	 * The source of every table, column and index lookup and of each connection opened by
	 * runCommand and executeProcedure.
	 */
	private MetaDataConnection db_;

	public SchemaProvider(MetaDataConnection db)
	{
		db_=db;
	}

	/**
	 * No alias is passed to toFieldInfo, so each caption is the column's own name; metadata is
	 * handed unchanged into every ColumnInfo.
	 */
	@Override
	public Object listFields(String tableName, String schema, int metadata) throws DriverException
	{
		try
		{
			// Column details come from queryFields with no filter, so this lists every column db_
			// returns for the table.
			Vector cols = queryFields(tableName, null);
			Item[] items = new Item[cols.size()];
			for(int i = 0; i < cols.size(); i++)
			{
				items[i] = (Item)cols.get(i);
			}
			Vector selected = new Vector();
			// Only items that FilterHelper.collect puts into selected become fields, in the order it
			// adds them.
			FilterHelper.collect(items, "ColumnName", null, selected);
			ColumnInfo[] fields = new ColumnInfo[selected.size()];
			for(int i = 0; i < selected.size(); i++)
			{
				fields[i] = toFieldInfo((Item)selected.get(i), null, metadata);
			}
			return new ColumnList(fields);
		}
		catch(Exception e)
		{
			// Every failure, including a DriverException from queryFields, is replaced by this code 4
			// message and the original text is lost.
			throw new DriverException(4,Messages.get("Cannot list fields for table"));
		}
	}

	/**
	 * Runs the statement on the connection: rows give a ResultTable, anything else the count of
	 * affected records.
	 */
	@Override
	public Object executeSql(String database, String commandText, int rowLimit) throws DriverException
	{
		ActiveScript ads = executeQuery(commandText, null);
		ColumnInfo[] fi = readColumnsMetadata(ads, rowLimit);
		// A write, or any result that is not a CursorResultSet, gives zero columns. In that case
		// only the affected-row count is returned.
		if (fi.length == 0)
			return new UpdateCount(ads.getRecordsAffected(), 0, 0, "");
		// Every row is read into memory before the table is returned, labelled with the configured
		// database.
		return new ResultTable(propertyBag.getDatabase(), fi, readRows(fi, ads, rowLimit));
	}

	/**
	 * The connection string goes to db_ together with the database, and rows are filtered on their
	 * TableName value by matching.
	 */
	@Override
	protected Vector queryTables(FilterClause f, String tableType) throws DriverException
	{
		String database=propertyBag.getDatabase();
		SchemaProvider.checkDatabase(database);

		try
		{
			String info=propertyBag.getConnectionString();
			return matching(db_.getTables(database,info), f, "TableName");
		}
		catch(Exception e)
		{
			throw new DriverException(2,ErrorText.of(e));
		}
	}

	// the rows whose column matches a LIKE (SHOW TABLES LIKE 'C%', SHOW COLUMNS FROM t LIKE 'N%'); a filter on a named column keeps all
	private static Vector matching(Vector rows, FilterClause f, String column) throws RowException
	{
		Vector kept = new Vector();
		// Rows are cast to Row only when a filter with no column is tested.
		for (Object row : rows)
			if (f == null || f.column != null || FilterHelper.matches(f, (Row) row, column))
				kept.add(row);
		return kept;
	}

	/**
	 * Always empty, as listProcedures is too.
	 */
	@Override
	protected Vector listViews(FilterClause f) throws DriverException
	{
		return new Vector();
	}


	@Override
	protected Vector queryColumns(String tableName, FilterClause f) throws DriverException
	{
		// Always empty; column details are read through queryFields.
		return new Vector();
	}


	/**
	 * Both the database and the table name must be non-empty before db_ is asked; the filter is
	 * tested against each row's FIELD value.
	 */
	@Override
	protected Vector queryFields(String tableName, FilterClause f) throws DriverException
	{
		String database=propertyBag.getDatabase();
		SchemaProvider.checkDatabase(database);
		SchemaProvider.checkTableName(tableName);

		try
		{
			String info=propertyBag.getConnectionString();
			return matching(db_.getColumns(database,tableName,info), f, "FIELD");
		}
		catch(Exception e)
		{
			throw new DriverException(2,ErrorText.of(e));
		}
	}

	/**
	 * Index rows come back exactly as db_ gives them, after the same database and table-name
	 * checks as queryFields.
	 */
	@Override
	protected Vector queryIndexes(String tableName, FilterClause f) throws DriverException
	{
		String database=propertyBag.getDatabase();
		SchemaProvider.checkDatabase(database);
		SchemaProvider.checkTableName(tableName);

		try
		{
			String info=propertyBag.getConnectionString();
			return db_.getIndexes(database,tableName,info);
		}
		catch(Exception e)
		{
			throw new DriverException(2,ErrorText.of(e));
		}
	}

	@Override
	protected Vector listProcedures(FilterClause f) throws DriverException
	{
		return new Vector();
	}

	/**
	 * A null type is passed to getTablesOfType. listMetadata uses this list for VIEWS and also
	 * appends it to the tables when answering COLUMNS.
	 */
	@Override
	protected Vector queryAllTables(FilterClause f) throws DriverException
	{
		String database=propertyBag.getDatabase();
		SchemaProvider.checkDatabase(database);

		try
		{
			String info=propertyBag.getConnectionString();
			return db_.getTablesOfType(database,info,null);
		}
		catch(Exception e)
		{
			throw new DriverException(2,ErrorText.of(e));
		}
	}


	/**
	 * Returns a three-slot array: database name, column descriptions, and a Vector holding every
	 * row, already read.
	 */
	@Override
	protected Object[] runQuery(String sql, NativeQueryStatement proc, int metadata) throws DriverException
	{
		String database=propertyBag.getDatabase();
		SchemaProvider.checkDatabase(database);

		String pn = proc.getName();
		if (pn == null)
			throw new DriverException(4, Messages.get("The procedure name cannot be null."));


		// The procedure's declared IN parameters are matched to proc's values inside
		// executeProcedure.
		ActiveScript ads = executeProcedure(pn,proc.getParameters());
		ColumnInfo[] fi = readColumnsMetadata(ads, metadata);

		Vector rows = readRows(fi, ads, metadata);
		Object[] result = { database, fi, rows };

		return result;
	}


	/**
	 * For INFORMATION_SCHEMA the result slot is a Vector of Items and the database slot holds the
	 * configured schema. Otherwise it holds the open ActiveScript, whose rows are not read here.
	 */
	@Override
	protected Object[] runSelect(String sql, SelectStatement tableSpec, ArrayList<QueryParam> parameters, int metadata) throws DriverException
	{
		String database=propertyBag.getDatabase();
		SchemaProvider.checkDatabase(database);

		ColumnInfo[] fi = null;
		Object resultSet = null;

        // check if this is a request for an internal table.
		if ((tableSpec.schema != null) && (tableSpec.schema.equalsIgnoreCase(infoName_)))
		{
			String tableName = tableSpec.table;
			String schema = propertyBag.getSchema();
			// The configured schema, not the one named in the query, fills every TABLE_SCHEMA
			// value.
			resultSet = listMetadata(tableName, tableSpec.columns, tableSpec.filter,schema);
	        fi = buildTableColumns(tableName, tableSpec.columns,metadata);
			database=propertyBag.getSchema();
		}
		else
		{
			// The sql argument is passed as the statement text.
			resultSet = executeQuery(sql,parameters);
			fi = readColumnsMetadata((ActiveScript)resultSet,metadata);
		}
		Object[] result = { database, fi, resultSet };

		return result;
	}

	@Override
	protected int runDelete(String sql, DeleteStatement cmd, ArrayList<QueryParam> parameters) throws DriverException
	{
		ActiveScript ads = executeQuery(sql,parameters);
		// Returns the driver's affected-row count for the statement in sql.
		return ads.getRecordsAffected();
	}

	/**
	 * Insert, update and delete all send sql through executeQuery and return its count. A script
	 * kind in IdentifierUtil.WRITES gets the count from executeUpdate.
	 */
	@Override
	protected int runInsert(String sql, InsertStatement cmd, ArrayList<QueryParam> parameters) throws DriverException
	{
		ActiveScript ads = executeQuery(sql,parameters);
		return ads.getRecordsAffected();
	}

	@Override
	protected int runUpdate(String sql, UpdateStatement cmd, ArrayList<QueryParam> parameters) throws DriverException
	{
		ActiveScript ads = executeQuery(sql,parameters);
		return ads.getRecordsAffected();
	}

	// executes the query and returns the result.
	private ActiveScript executeQuery(String cmdQuery, ArrayList parameters) throws DriverException
	{
		IdentifierUtil script=null;
		try
		{
			// A parse failure is reported as code 2 before any connection is opened.
			script = IdentifierUtil.forQuery(cmdQuery);
		}
		catch(Exception e)
		{
			throw new DriverException(2,ErrorText.of(e));
		}

		// Command type 1 is used for plain statements; executeProcedure uses 4.
		return runCommand(script,1,parameters);
	}

	/**
	 * Builds a CommandBuilder and QueryExecutor around a connection opened for this call. Writes
	 * are then sent through executeUpdate, and everything else through execute.
	 */
	private ActiveScript runCommand(IdentifierUtil script, int commandType, ArrayList parameters) throws DriverException
	{
		String database=propertyBag.getDatabase();
		SchemaProvider.checkDatabase(database);

		// A null connection from db_ becomes code 2 with "The connection is not open."
		ODataConnection conn = db_.openMetaData(database,propertyBag.getConnectionString());
		if (conn == null)
			throw new DriverException(2,Messages.get("The connection is not open."));
		CommandBuilder cmd = new CommandBuilder();
		cmd.setConnection(conn);
		cmd.setCommandType(commandType);
		cmd.setCommand(script);
		QueryExecutor executor = new QueryExecutor(conn);
		executor.command = cmd;
		executor.settings = cmd.getSettings();
		// The executor shares the command's settings and starts at offset 0.
		executor.offset=0;

		// An empty parameter list is treated the same as null.
		if (parameters!=null && parameters.size() > 0)
			executor.setParameters(parameters);

		try
		{
			if (IdentifierUtil.WRITES.contains(script.kind))
			{
				// writes go as the driver's own statements do (a Readonly connection refuses them); the script carries their count
				if (StringUtils.parseBoolean(conn.getProperty("readonly"), false))
					throw new ODataException("The connection is read-only: " + script.kind + " is refused.");
				final int count = executor.executeUpdate(script);
				// This result only carries the count. Because it is not a CursorResultSet,
				// readColumnsMetadata gives no columns and executeSql returns an UpdateCount.
				return new ActiveScript() { public int getRecordsAffected() { return count; } };
			}
			return executor.execute(script);
		}
		catch(Exception e)
		{
			throw new DriverException(2,ErrorText.of(e));
		}
	}

	private ActiveScript executeProcedure(String procedureName,Vector parameters) throws DriverException
	{
		String database=propertyBag.getDatabase();
		SchemaProvider.checkDatabase(database);

		ODataConnection conn = db_.openMetaData(database,propertyBag.getConnectionString());
		if (conn == null)
			throw new DriverException(2,Messages.get("The connection is not open."));

		List result = null;
		try
		{
			result = conn.getProcedureParameters(procedureName);
		}
		catch(Exception e)
		{
			throw new DriverException(2,ErrorText.of(e));
		}
		// A procedure that reports no parameters is treated as having none, so any supplied value
		// then fails the count check.
		if (result == null)
			result = new Vector();

		Object item;
		int cntParms = 0;
		Vector pNames = new Vector();

		Iterator iter = result.iterator();
		while(iter.hasNext())
		{
			item = iter.next();
			try
			{
				if ("IN".equals(((Item)item).getValue("direction")))
					pNames.add(((Item)item).getValue("parametername"));
			}
			catch(RsbException e) { }
		}
		int len = pNames.size();
		int parmCount=parameters==null ? 0 : parameters.size();
		
		// Any mismatch is refused; for example, two IN parameters with one value fails here.
		if (len != parmCount)
			throw new DriverException(2, Messages.get("The number of parameters specified is not valid."));

		ArrayList al = new ArrayList();
		for(int i = 0; i < len; i++)
		{
			String pName = (String)pNames.get(i);
			// A name that does not start with "@" is skipped along with its value; a kept name
			// loses the "@". Values are cast to String.
			if ((!StringUtils.isEmpty(pName)) && pName.startsWith("@"))
			{
				String pValue = (String)parameters.get(i);
				al.add(new QueryParam(pName.substring(1), pValue));
			}
		}
		
		IdentifierUtil script=null;
		try
		{
			script = IdentifierUtil.forProcedure(procedureName);
		}
		catch(Exception e)
		{
			throw new DriverException(2,ErrorText.of(e));
		}

		return runCommand(script,4,al);
	}

	/**
	 * Takes column descriptions from TableRegistry for an INFORMATION_SCHEMA table, in the order
	 * the query lists them. A constant gets its own string column named by its alias. A renamed
	 * column is relabelled by withAlias, and a name not in the table fails with code 2.
	 */
	private static ColumnInfo[] buildTableColumns(String tableName,
		ArrayList cols, int metadata) throws DriverException
	{
		ColumnInfo[] acds = null;
		ColumnInfo[] ds = TableRegistry.getColumns(tableName);
		if (ds == null)
			throw new DriverException(2, Messages.format("The table '{0}' cannot be found.", new Object[]{ tableName }));
		boolean all = false;
		if (cols != null) {
			for(int i = 0; i < cols.size(); i++) {
				if (((ColumnRef)cols.get(i)).name.equals("*")) {
					all = true;
					break;
				}
			}
		}
		// A "*" anywhere in the list selects every column. For example, "*, TABLE_NAME" returns
		// the whole table once, not the extra column.
		if (all)
			cols = null;

		if (cols == null)
		{
			acds = new ColumnInfo[ds.length];
			for(int i = 0; i < ds.length; i++)
			{
				acds[i] = ColumnInfo.copy(ds[i]);
			}
		}
		else
		{
			acds = new ColumnInfo[cols.size()];
			for(int i = 0; i < cols.size(); i++)
			{
				ColumnRef col = (ColumnRef)cols.get(i);
				String columnName = null;
				ColumnInfo fi = null;
				// The constant's alias serves as both name and caption.
				if (col.kind == ColumnKind.Constant) {
					fi = new ColumnInfo(col.alias, "", "", col.alias,
						"", 83, 15, ColumnInfo.TYPE_VAR_STRING, 1, 0);
				} else {
					columnName = col.name;
					fi = findColumn(ds, columnName);
					if ((fi != null) && (columnName != null)) {
						// If the alias equals the name, the registry entry is used as is;
						// otherwise, for example "TABLE_NAME AS tn", it becomes withAlias(fi,
						// "tn", "tn").
						if (!columnName.equals(col.alias))
						{
							fi = ColumnInfo.withAlias(fi, col.alias, col.alias);
						}
					}
				}
				if (fi == null) {
					throw new DriverException(2, Messages.format("The column '{0}' cannot be found in table '{1}'.", new Object[]{ col.name, tableName }));
				}
				// acds holds ColumnInfo.copy results, not the registry array entries.
				acds[i] = ColumnInfo.copy(fi);
			}
		}
		return acds;
	}

	/**
	 * Returns the first entry whose column name matches, ignoring case.
	 */
	private static ColumnInfo findColumn(ColumnInfo[] ds, String columnName) {
		ColumnInfo fi = null;
		for(int i = 0; i < ds.length; i++) {
			fi = ds[i];
			if (columnName.equalsIgnoreCase(fi.getColumnName()))
				return fi;
		}
		return null;
	}

	/**
	 * Builds one ColumnInfo per cursor column, 1-based, preferring the driver's per-column
	 * Hashtable and falling back to JDBC metadata when that is null. metadata is passed straight
	 * into each ColumnInfo.
	 */
	private static ColumnInfo[] readColumnsMetadata(ActiveScript ads, int metadata) throws DriverException
	{
		if (!(ads instanceof CursorResultSet))
			return new ColumnInfo[0];

		int colCount = 0;
		ColumnInfo fi = null;
		try {
			CursorResultSet ors = (CursorResultSet)ads;
			ResultSetMetadataWrapper rsm = (ResultSetMetadataWrapper)ors.getMetaData();
			// Missing metadata gives zero columns, which executeSql reports as an update count.
			colCount = (rsm == null) ? 0 : rsm.getColumnCount();
			ColumnInfo[] fields = new ColumnInfo[colCount];
			for(int i = 1; i <= colCount; i++) {
				Hashtable ht = rsm.getColumnInfo(i);
				String columnName = "";
				String tableName = "";
				int colType = -1;
				int lenChars = 0;
				int decPrec = 0;
				boolean nullable = true;
				boolean isKey = false;
				boolean isAutoInc = false;
				if (ht != null) {
					// Column names are passed through cleanName, and type names become codes
					// through TypeMapper. Sizes that cannot be parsed become 0.
					columnName = StringUtils.cleanName(ht.get("COLUMN_NAME").toString());
					colType = TypeMapper.typeCode((String)ht.get("TYPE_NAME"));
					tableName = (String)ht.get("TABLE_NAME");
					if (ht.get("COLUMN_SIZE") != null)
						lenChars = StringUtils.toInt(ht.get("COLUMN_SIZE").toString(), 0);
					if (ht.get("NUMERICSCALE") != null)
						decPrec = StringUtils.toInt(ht.get("NUMERICSCALE").toString(), 0);
					if (ht.get("IS_NULLABLE") !=null)
						nullable = ht.get("IS_NULLABLE").toString().equalsIgnoreCase("YES");
					if (ht.get("ISKEY") !=null)
						isKey = ((String)ht.get("ISKEY")).equalsIgnoreCase("True");
					if (ht.get("IS_AUTOINCREMENT") !=null)
						isAutoInc = ht.get("IS_AUTOINCREMENT").toString().equalsIgnoreCase("YES");
				} else {
					// else rely on JDBC API.
					java.sql.ResultSetMetaData rsmd = ors.getMetaData();
					columnName = rsmd.getColumnName(i);
					colType = TypeMapper.typeCode(TypeMapper.typeName(rsmd.getColumnType(i)));
					tableName = rsmd.getTableName(i);
					lenChars = rsmd.getColumnDisplaySize(i);
					decPrec = rsmd.getScale(i);
					nullable = rsmd.isNullable(i) == java.sql.ResultSetMetaData.columnNullable;
					isKey = false;
					isAutoInc = rsmd.isAutoIncrement(i);
				}
				// Example: a non-nullable key column gets 0x01 | 0x02 | 0x04 = 0x07. An
				// auto-increment column also gets 0x200.
				int flags = 0;
				if (!nullable)
					flags |= 0x01;
				if (isKey)
					flags |= 0x02;
				if (isAutoInc)
					flags |= 0x200;
				if (isKey)
					flags |= 0x04;
				fi = new ColumnInfo(columnName, tableName, tableName, columnName, columnName, metadata, lenChars, colType, flags, decPrec);
				fields[i-1] = fi;
			}
			return fields;
		} catch(Exception e) {
			throw new DriverException(2,ErrorText.of(e));
		}
	}

	/**
	 * Reads every remaining row of the cursor into a ResultRow keyed by column name. Each value is
	 * stored as a string, and a null value stays null.
	 */
	private static Vector readRows(ColumnInfo[] fi, ActiveScript ads,	int metadata) throws DriverException
	{
		Vector vRows = new Vector();

		try {
			while(ads.moveNext()) {
				ResultRow row = new ResultRow();
				for(int i = 0; i < fi.length; i++) {
					ColumnInfo fiField = fi[i];
					String columnName = fiField.getName();
					int colType = fiField.getType();
					// The cursor is cast to CursorResultSet here, so a result of any other kind
					// with columns fails as code 2.
					Object value = ((CursorResultSet)ads).getObject(i + 1);
					String strValue = null;
					// Type codes 7, 10, 11 and 12 go through formatDate; all others use toString.
					switch(colType) {
						case 7 :
						case 10 :
						case 11 :
						case 12 :
							strValue = formatDate(value, strValue);
							break;
						default:
							strValue = valueToString(value, strValue);
							break;
					}
					row.setValue(columnName, strValue);
				}
				vRows.add(row);
			}
		} catch(Exception e) {
			throw new DriverException(2,ErrorText.of(e));
		}

		return vRows;
	}

	/**
	 * Called before every db_ access; null and "" both fail with code 2.
	 */
	private static void checkDatabase(String name) throws DriverException
	{
		if (StringUtils.isEmpty(name))
		{
			throw new DriverException(2,Messages.get("No database selected."));
		}
	}

	/**
	 * A null or empty table name is reported as a table that cannot be found.
	 */
	private static void checkTableName(String name) throws DriverException
	{
		if (StringUtils.isEmpty(name))
		{
			throw new DriverException(2,Messages.format("The table '{0}' cannot be found.", new Object[] { name }));
		}
	}

	/**
	 * The value must be a Date; anything else throws, and readRows reports that as code 2.
	 */
	private static String formatDate(Object value, String defValue)
	{
		if (value == null) {
			return defValue;
		}
		DateFormatter dd = new DateFormatter((Date)value);
		return dd.format("yyyy-MM-dd HH:mm:ss");
	}

	private static String valueToString(Object value, String defValue)
	{
		if (value == null)
			return defValue;

		return value.toString();
	}

	// lists reserved internal table's mock data
	private Vector listMetadata(String tableName, ArrayList columns, FilterClause f,String schema)
		throws DriverException
	{
		Vector rows = new Vector();

		// Only TABLES, VIEWS, COLUMNS and STATISTICS are answered; any other name yields no rows.
		if (tableName.equalsIgnoreCase("TABLES")) {
			Vector tables = queryTables(null, "TABLES");
			for(int i = 0; i < tables.size(); i++) {
				Item table = (Item)tables.get(i);
				try {
					Item row = buildTableRow(new SessionHandler(), table,
						propertyBag.getDatabase(), propertyBag.getTimeProvider());
					// Replaces the schema buildTableRow chose with the configured schema.
					row.setValue("TABLE_SCHEMA", schema);
					// A constant column puts its value under its alias, and a renamed column
					// copies its value from its name to its alias, so filters and later lookups
					// can use either.
					for(int j = 0; (columns != null) && (j < columns.size()); j++) {
						ColumnRef col = (ColumnRef)columns.get(j);
						if (col.kind == ColumnKind.Constant && col.alias != null) {
							row.setValue(col.alias, col.constant.value);
						}
						else if (!col.name.equals(col.alias)) {
							row.setValue(col.alias, row.getValue(col.name));
						}
					}
					// The filter is tested after the aliases are applied and is checked against
					// TABLE_NAME.
					if (!FilterHelper.matches(f, row, "TABLE_NAME"))
						continue;
					rows.add(row);
				} catch(RsbException e) {
					throw new DriverException(1, ErrorText.of(e));
				}
			}
		} else if (tableName.equalsIgnoreCase("VIEWS")) {
			Vector views = queryAllTables(null);
			for(int i = 0; i < views.size(); i++) {
				Item view = (Item)views.get(i);
				try {
					Item row = buildViewRow(new SessionHandler(), view,
						propertyBag.getDatabase());
					row.setValue("TABLE_SCHEMA", schema);
					for(int j = 0; (columns != null) && (j < columns.size()); j++) {
						ColumnRef col = (ColumnRef)columns.get(j);
						if (col.kind == ColumnKind.Constant && col.alias != null) {
							row.setValue(col.alias, col.constant.value);
						} else if (!col.name.equals(col.alias))
							row.setValue(col.alias, row.getValue(col.name));
					}
					if (!FilterHelper.matches(f, row, "TABLE_NAME"))
						continue;
					rows.add(row);
				} catch(RsbException e) {
					throw new DriverException(1, ErrorText.of(e));
				}
			}
		} else if (tableName.equalsIgnoreCase("COLUMNS")) {
			// Columns of views are listed along with columns of tables, since the views list is
			// appended to the tables list.
			Vector tables = queryTables(null, "TABLES");
			Vector views = queryAllTables(null);
			if(views!=null && views.size() > 0)
				tables.addAll(views);
			for(int i = 0; i < tables.size(); i++) {
				Item table = (Item)tables.get(i);
				String tname = null;
				try {
					tname = StringUtils.orDefault(table.getValue("TableName"), "");
				} catch(Exception e) { }
				// An unreadable table name becomes "", which queryFields rejects as table not found.
				Vector cols = queryFields(tname, f);
				for(int j = 0; j < cols.size(); j++) {
					Item col = (Item)cols.get(j);
					try {
						Item row = buildColumnRow(new SessionHandler(), col, j,
							propertyBag.getDatabase());
						row.setValue("TABLE_SCHEMA", schema);
						for(int k = 0; (columns != null) && (k < columns.size()); k++) {
							ColumnRef c = (ColumnRef)columns.get(k);
							if (c.kind == ColumnKind.Constant && c.alias != null) {
								row.setValue(c.alias, c.constant.value);
							}
							else if (!c.name.equals(c.alias))
								row.setValue(c.alias, row.getValue(c.name));
						}
						// The filter has already been given to queryFields; it is tested again
						// here against COLUMN_NAME.
						if (!FilterHelper.matches(f, row, "COLUMN_NAME"))
							continue;
						rows.add(row);
					} catch(RsbException e) {
						throw new DriverException(1,
							ErrorText.of(e));
					}
				}
			}
		} else if (tableName.equalsIgnoreCase("STATISTICS")) {
			// The table and schema are taken from the query's filter, and TABLE_SCHEM is used when
			// TABLE_SCHEMA is empty.
			String tname = FilterHelper.getValue(f, "TABLE_NAME", this);
			String dbname = FilterHelper.getValue(f, "TABLE_SCHEMA", this);
			if (StringUtil.isNullOrEmpty(dbname))
				dbname = FilterHelper.getValue(f, "TABLE_SCHEM", this);
			try {
				Vector cols = queryFields(tname, f);
				// n counts only key columns, so keys in columns 2 and 5 get positions 1 and 2.
				for(int i = 0, n = 0; i < cols.size(); i++) {
					Item col = (Item)cols.get(i);
					try {
						String sIsKey = col.getValue("IsKey");
						sIsKey = sIsKey == null ? "" : sIsKey.toUpperCase();
						if (sIsKey.equals("TRUE")) {
							Item row = new SessionHandler().newItem();
							row.setValue("TABLE_CATALOG", "def");
							row.setValue("TABLE_CAT", "def");
							row.setValue("TABLE_SCHEMA", dbname);
							row.setValue("TABLE_SCHEM", dbname);
							row.setValue("TABLE_NAME", col.getValue("TableName"));
							row.setValue("COLUMN_NAME", col.getValue("ColumnName"));
							// both columns carry the same position of the column in the key
							n++;
							row.setValue("SEQ_IN_INDEX", n + "");
							row.setValue("KEY_SEQ", n + "");
							row.setValue("INDEX_NAME", "PRIMARY");
							row.setValue("PK_NAME", "PRIMARY");
							rows.add(row);
						}
					} catch(RsbException e) {
						throw new DriverException(1,
							ErrorText.of(e));
					}
				}
			} catch(Exception e) {
			}
		}

		return rows;
	}

	/**
	 * Builds one TABLES row with fixed size, engine and collation values. CREATE_TIME comes from
	 * the TimeProvider.
	 */
	private static Item buildTableRow(SessionHandler session,	Item t, String db, TimeProvider tp)
		throws RsbException
	{
		Item item = session.newItem();
		item.setValue("TABLE_CATALOG", "def");
		String schemaName = "";
		try
		{
			schemaName = StringUtils.orDefault(t.getValue("SchemaName"), "");
		}
		catch(Exception e)
		{
		}
		// An unreadable or empty SchemaName falls back to the database name.
		if ("".equals(schemaName)) {
			schemaName = db;
		}

		item.setValue("TABLE_SCHEMA", schemaName);
		item.setValue("TABLE_NAME", StringUtils.orDefault(t.getValue("TableName"), ""));
		item.setValue("TABLE_TYPE", "BASE TABLE");
		item.setValue("ENGINE", "MEMORY");
		item.setValue("VERSION", "10");
		item.setValue("ROW_FORMAT", "Fixed");
		item.setValue("TABLE_ROWS", "0");
		item.setValue("AVG_ROW_LENGTH", "4096");
		item.setValue("DATA_LENGTH", "0");
		item.setValue("MAX_DATA_LENGTH", "16384");
		item.setValue("INDEX_LENGTH", "0");
		item.setValue("DATA_FREE", "0");
		item.setValue("CREATE_TIME", tp.getTimestamp());
		item.setValue("TABLE_COLLATION", "utf8_general_ci");
		item.setValue("CREATE_OPTIONS", "");
		item.setValue("TABLE_COMMENT", "");
		return item;
	}

	/**
	 * Builds one VIEWS row with fixed values. Unlike buildTableRow, a failure reading SchemaName
	 * propagates as RsbException.
	 */
	private static Item buildViewRow(SessionHandler session, Item d, String db) throws RsbException {
		Item item = session.newItem();
		item.setValue("TABLE_CATALOG", "def");
		String schemaName = StringUtils.orDefault(d.getValue("SchemaName"), "");
		if ("".equals(schemaName))
			schemaName = db;
		item.setValue("TABLE_SCHEMA", schemaName);
		item.setValue("TABLE_NAME", StringUtils.orDefault(d.getValue("TableName"), ""));
		item.setValue("TABLE_TYPE", "VIEW");
		item.setValue("VIEW_DEFINITION", "");
		item.setValue("CHECK_OPTION", "NONE");
		item.setValue("IS_UPDATABLE", "NO");
		item.setValue("DEFINER", "");
		item.setValue("SECURITY_TYPE", "");
		item.setValue("CHARACTER_SET_CLIENT", "utf8");
		item.setValue("COLLATION_CONNECTION", "utf8_general_ci");
		return item;
	}

	/**
	 * Builds one COLUMNS row. pos is zero-based, so ORDINAL_POSITION is pos + 1.
	 */
	private static Item buildColumnRow(SessionHandler session, Item d, int pos, String catalog) throws RsbException {
		Item item = session.newItem();
		item.setValue("TABLE_CATALOG", "def");
		item.setValue("TABLE_SCHEMA", catalog);
		item.setValue("TABLE_NAME", StringUtils.orDefault(d.getValue("TableName"), ""));
		item.setValue("COLUMN_NAME", StringUtils.orDefault(d.getValue("ColumnName"), ""));
		item.setValue("ORDINAL_POSITION", (pos + 1) + "");
		boolean isNullable = StringUtils.toBoolean(d.getValue("IsNullable"), false);
		if (isNullable)
			item.setValue("IS_NULLABLE", "YES");
		else
			item.setValue("IS_NULLABLE", "NO");
		String strType = StringUtils.orDefault(d.getValue("DataType"), "");
		// TypeMapper.dataType may fill this array. If a slot is set to -1 the value is omitted; if
		// a slot is left untouched it is written as 0.
		int[] precisionScale = new int[2];
		item.setValue("DATA_TYPE", TypeMapper.dataType(strType, precisionScale));
		// A missing or unparsable size becomes 0, and that number fills both length columns.
		int colLen = StringUtils.toInt(d.getValue("ColumnSize"), 0);
		item.setValue("CHARACTER_MAXIMUM_LENGTH", colLen + "");
		item.setValue("CHARACTER_OCTET_LENGTH", colLen + "");
		if (precisionScale[0] != -1)
			item.setValue("NUMERIC_PRECISION", precisionScale[0] + "");
		if (precisionScale[1] != -1)
			item.setValue("NUMERIC_SCALE", precisionScale[1] + "");
		item.setValue("CHARACTER_SET_NAME", "utf8");
		item.setValue("COLLATION_NAME", "utf8_general_ci");
		String strCol = TypeMapper.columnType(strType, colLen, Boolean.valueOf(false));
		item.setValue("COLUMN_TYPE", strCol);
		boolean isKey = StringUtils.toBoolean(d.getValue("IsKey"), false);
		if (isKey)
			item.setValue("COLUMN_KEY", "PRI");
		else
			item.setValue("COLUMN_KEY", "");
		item.setValue("EXTRA", "");
		item.setValue("PRIVILEGES", "");
		item.setValue("COLUMN_COMMENT", "");
		return item;
	}

	/**
	 * Turns a column row from queryFields into a ColumnInfo. The caption is the alias if one is
	 * given, otherwise the column name.
	 */
	private ColumnInfo toFieldInfo(Item item, String alias, int metadata) throws DriverException
	{
		try
		{
			String tableName =StringUtils.orDefault(item.getValue("TableName"),"");
			String colName =  StringUtils.orDefault(item.getValue("ColumnName"),"");  // actual in db
			String caption = colName;
			if (!StringUtils.isEmpty(alias))
				caption=alias;
			int colLength = StringUtils.toInt(item.getValue("ColumnSize"),0);
			String strType =StringUtils.orDefault(item.getValue("DataType"),"");    // get the field type
			int type = TypeMapper.typeCode(strType);
			int flags = 0;
			// A column counts as nullable only if IsNullable parses as true; missing or unreadable
			// means NOT NULL, flag 0x01.
			if (!StringUtils.toBoolean(item.getValue("IsNullable"), false)) {
				flags |= 0x01;
			}
			if (StringUtils.toBoolean(item.getValue("IsKey"), false)) {
				// A key sets 0x206, so a NOT NULL key column has flags 0x207. Unlike
				// readColumnsMetadata, 0x200 is tied to the key here.
				flags |= (0x02 | 0x04 | 0x200);
			}
			// The decimals argument is fixed at 5.
			return new ColumnInfo(caption, tableName, tableName, caption,
				colName, metadata, colLength, type, flags, 5);
		}
		catch(Exception e)
		{
			throw new DriverException(4,StringUtils.errorMessage(e));
		}
	}


}
