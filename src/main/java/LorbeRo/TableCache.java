/*
 * Keeps rows from a source ResultSet in a table of a cache database, reached through one
 * CacheConnection. The constructor checks the driver and connection string, builds the connection
 * and applies options. beginCaching then creates or alters the target table to match a KeyInfo
 * schema and loads its column names. insert, delete and save write single rows through statements
 * from a StatementBuilder, and endCaching commits or ends the transaction. The connection is
 * shared by a depth counter: every openConnection must be paired with a releaseConnection, and the
 * connection is physically closed only when the count falls to zero. A separate group of methods
 * builds and fills asys_* tables that describe registered tables, columns, key constraints and
 * procedures.
 */
package LorbeRo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TableCache {

    /**
     * Static, so column additions and table drops are serialized across every TableCache instance
     * in the JVM, not just within one.
     */
    private static final Object LOCK = new Object();

    private String tableName = null;
    /**
     * Number of openConnection calls not yet matched by releaseConnection; reset to 0 when the
     * connection is physically opened or force-closed.
     */
    private int connectionDepth = 0;
    /**
     * While true, releaseConnection returns without decrementing the depth or closing anything.
     */
    private boolean closed = false;
    private int timeout = 5000;
    public boolean retainConnection = true;
    public CacheLogger logger;

    /**
     * Verbosity values passed to logMessage; executed queries are logged at LEVEL_INFO or
     * LEVEL_WARN depending on the caller.
     */
    static final int LEVEL_ERROR = 1;
    static final int LEVEL_WARN = 2;
    static final int LEVEL_INFO = 4;
    static final int FLAG_ONE = 1;
    static final int FLAG_TWO = 2;
    static final int FLAG_THREE = 3;
    static final int FLAG_FOUR = 4;

    /**
     * Keyed by the upper-cased table name, so lookups ignore case. A table's column list is loaded
     * once and then kept until a column is added to the table.
     */
    private Hashtable<String, List<String>> tableColumnsCache = new Hashtable<String, List<String>>();

    /**
     * True from a successful beginCaching until endCaching; it blocks a second beginCaching and
     * tells endCaching whether there is a transaction to finish.
     */
    private boolean caching;

    /**
     * Provider URL with the connection id in brackets, built when the connection is opened and
     * used only in log messages.
     */
    private String connectionUrl;
    private CacheConnection connection;
    /**
     * Set per beginCaching; when true, endCaching commits instead of calling endTransaction.
     */
    private boolean keepAlive;
    private CacheEventListener eventListener;
    private StatementBuilder statementBuilder;
    private CacheOptions options = new CacheOptions();
    /**
     * Schema of the table being cached, set at the end of beginCaching and cleared by endCaching.
     */
    KeyInfo schema;
    /**
     * Rows written since the last commit made by countTransaction.
     */
    private int batchCount = 0;
    /**
     * When true, auto-commit is left untouched, endCaching neither commits nor ends the
     * transaction, and countTransaction never commits.
     */
    boolean passThrough = false;

    public TableCache(String cacheDriver, String cacheConnection) throws Exception {
        // Uses the generic driver type and a fresh CacheOptions.
        this(cacheDriver, cacheConnection, DriverType.Generic, new CacheOptions());
    }

    /**
     * A missing or empty driver is reported before the connection string is checked, so with both
     * missing the driver message wins. applyOptions must run after the connection exists because
     * it writes into the connection's provider settings.
     */
    public TableCache(String cacheDriver, String cacheConnection, DriverType providerType, CacheOptions options) throws Exception {	
        if (cacheDriver != null && cacheDriver.length() > 0) {
            if (cacheConnection == null || cacheConnection.length() <= 0) {
                throw ErrorMessages.createException("CacheException","The connection string to the cache was not configured. Set this with the CacheConnection property.", new Object[0]);
            }
        } else {
            throw ErrorMessages.createException("CacheException","No driver for the cache database was configured. Set this with the CacheDriver property.", new Object[0]);
        }

        connection = new CacheConnection(cacheDriver, cacheConnection, providerType, options);
        applyOptions(options);
        this.statementBuilder = new StatementBuilder(this);
    }

    /**
     * The table name and listener are stored before ensureTable so that schema-change warnings
     * reach the listener. The openConnection here is balanced by the releaseConnection in
     * endCaching. caching is set only after the table checks succeed, so a failed start does not
     * block the next beginCaching.
     */
    public void beginCaching(String tableName, KeyInfo schema, boolean ensureSchema, boolean keepAlive, CacheEventListener eventListener) throws Exception {
        if (caching) {
            throw ErrorMessages.createException("CacheException", "Cannot cache until the previous caching operation has completed.", new Object[0]);
        }
        
        this.tableName = tableName;
        this.eventListener = eventListener;
        openConnection();
        ensureTable(tableName, schema, ensureSchema);
        loadColumns(tableName);

        if (!passThrough) {
            // With auto-commit off, rows stay uncommitted until countTransaction reaches the
            // transaction size or endCaching finishes.
            connection.setAutoCommit(false);
        }

        caching = true;
        // A fresh builder is made per run; endCaching closes its statements.
        this.statementBuilder = new StatementBuilder(this);
        this.schema = schema;
        this.keepAlive = keepAlive;
    }

    /**
     * Loads a table's column names only once: a cached entry, even an empty list, stops the query.
     * The key is upper-cased, so "Orders" and "ORDERS" share one entry.
     */
    private void loadColumns(String tableName) throws SQLException {
        if (tableColumnsCache.containsKey(tableName.toUpperCase())){
            return;
        }

        String[] columns = connection.getColumnNames(tableName);

        List<String> toInsert = new ArrayList<String>();
        for(String column : columns){
            toInsert.add(column);
        }

        tableColumnsCache.put(tableName.toUpperCase(), toInsert);
    }

    /**
     * loadColumns fills the cache first, so the cached list is normally returned; it is the same
     * list held in the cache, so changes made by a caller show up in later lookups.
     */
    public List<String>getColumnNames(String tableName) throws SQLException{
       loadColumns(tableName);

       String tableKey = tableName.toUpperCase();
       if (tableColumnsCache.containsKey(tableKey)){
           return tableColumnsCache.get(tableKey);
       }

       return new ArrayList<String>();
    }


    /**
     * Autonomous transactions and binary JSON override the provider settings only when marked as
     * set in the options; the provider settings bag is applied every time.
     */
    void applyOptions(CacheOptions value) {
        options = value;

        if (options.isSet(CacheOptions.AUTONOMOUS_TRANSACTIONS)) {
            boolean autonomousTransactions = options.isAutonomousTransactions();
            connection.getProvider().getSettings().setAutonomousTransactions(autonomousTransactions);
        }

        if (options.isSet(CacheOptions.BINARY_JSON)) {
            boolean binaryJson = options.isBinaryJson();
            connection.getProvider().getSettings().setBinaryJson(binaryJson);
        }

        connection.getProvider().applySettings(options.getProviderSettings());
    }

    CacheOptions getOptions() {
        return options;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The table name is cleared first, so every write method rejects calls from here on. An error
     * or keepAlive run commits what was written; otherwise the transaction is ended. The finally
     * block always resets the caching state and releases the connection, and a failure while
     * closing statements is swallowed so the release still happens.
     */
    public void endCaching(boolean error) throws SQLException {
        try {
            tableName = null;
            if (caching && !passThrough) {
                if (error || keepAlive) {
                    connection.commit();
                } else {
                    connection.endTransaction();
                }
            }
        } finally {
            if (statementBuilder != null) {
                try {
                    statementBuilder.closeStatements();
                } catch (Exception e2) {
                }
            }
            caching = false;
            schema = null;
            eventListener = null;
            releaseConnection();
        }
    }

    /**
     * The first open after a close sets the depth to 0 and then to 1; nested calls only add to it.
     * Example: beginCaching leaves depth 1, tableExists raises it to 2 and its release brings it
     * back to 1, so the connection stays open.
     */
    public void openConnection() throws SQLException {
        if(connection.isClosed()){
            connection.open();
            connectionUrl = connection.getProvider().getUrl()+"["+connection.getConnectionId()+"]";
            logMessage(StringUtils.format("Opening connection: {0}.", new String[]{connectionUrl}), LEVEL_INFO);
            connectionDepth = 0;
        }
        connectionDepth++;
    }

    /**
     * Closes the connection only when the depth falls to 0 or below, and does nothing on a closed
     * connection or when the closed flag is set.
     */
    public void releaseConnection() throws SQLException {
        if(connection.isClosed()){
            return;
        }
        if(closed){
            return;
        }
        connectionDepth--;
        if(connectionDepth <= 0){
            connection.close();
            logMessage(StringUtils.format("Releasing connection: {0}.", new String[]{connectionUrl}), LEVEL_INFO);
        }
    }

    /**
     * Force-closes the connection whatever the depth, resets the depth to 0 and logs at WARN; a
     * null or closed connection is left alone.
     */
    public void closeConnection() throws SQLException {
        if((connection == null)||connection.isClosed()){
            return;
        }
        logMessage(StringUtils.format("Closing connection: {0}.", new String[]{connectionUrl}), LEVEL_WARN);
        connectionDepth = 0;
        connection.close();
        if((closed)&&retainConnection){
            return;
        }
    }

    CacheConnection getConnection() {
        return connection;
    }

    /**
     * Same as executeQueryWithType with WARN verbosity.
     */
    public ResultSet executeQuery(String query, int timeout, List<QueryParam> params) throws Exception {

        return executeQueryWithType(query, timeout, params, LEVEL_WARN);
    }

    /**
     * The returned ResultSet comes from the connection and is replaced by the next query run on
     * it.
     */
    public ResultSet executeQueryWithType(String query, int timeout, List<QueryParam> params, int verbosity) throws Exception {
        List<SqlParam> qParams = toParams(params);

        return runQuery(query, timeout, qParams, verbosity);
    }

    private ResultSet runQuery(String query, int timeout, List<SqlParam> qParams, int verbosity) throws Exception {
        runBatchQuery(query, timeout, qParams, verbosity);
        return connection.getResultSet();
    }

    /**
     * Unlike runBatchQuery, this sets the command text instead of preparing it. The query is
     * logged before the closed-connection check, so a failed call still appears in the log.
     */
    public ResultSet executeQueryWithArgs(String query, int timeout, List<QueryParam> params) throws Exception {
        List<SqlParam> qParams = toParams(params);

        logMessage(buildLogMessage(query, qParams), LEVEL_WARN);
        if(connection.isClosed()){
            throw new Exception("You must first connect.");
        }
        connection.setCommandText(query);
        connection.setTimeout(timeout);
        for(SqlParam param : qParams){
            connection.addParameter(param);
        }
        connection.executeQuery();
        return connection.getResultSet();
    }


    /**
     * Runs a parameterized statement logged at INFO and returns the driver's update count.
     */
    public int executeUpdate(String query, List<QueryParam> params) throws Exception {

        List<SqlParam> sqlParams = toParams(params);

        return runUpdateNoType(query, sqlParams);
    }


    /**
     * A null list gives an empty list; each type string is mapped by sqlTypeOf and the parameter
     * name is copied.
     */
    private List<SqlParam> toParams(List<QueryParam> params) throws Exception {

        List<SqlParam> sqlParams = new ArrayList<SqlParam>();
        if (params == null) {
            return sqlParams;
        }
        for (QueryParam p : params) {

            SqlParam qParam = new SqlParam(sqlTypeOf(p.dataType),
                    p.value);

            qParam.setName(p.name);
            sqlParams.add(qParam);
        }
        return sqlParams;
    }

    /**
     * Matching ignores case, and the xs: forms map like the bare names. Example: "XS:Long" becomes
     * "xs:long" and maps to BIGINT. boolean maps to TINYINT, date and datetime both map to
     * TIMESTAMP, and any unrecognized name falls back to VARCHAR.
     */
    protected int sqlTypeOf(String type) throws SQLException {

        String cType = type.toLowerCase();

        if (cType.equals("int") || cType.equals("xs:int")
                || cType.equals("integer") || cType.equals("xs:integer") || cType.equals("int32")) {
            return Types.INTEGER;
        } else if (cType.equals("decimal") || cType.equals("xs:decimal")) {
            return Types.DECIMAL;
        } else if (cType.equals("time") || cType.equals("xs:time")) {
            return Types.TIME;
        }else if (cType.equals("long") || cType.equals("xs:long")) {
            return Types.BIGINT;
        }else if (cType.equals("boolean") || cType.equals("xs:boolean")) {
            return Types.TINYINT;
        } else if (cType.equals("datetime") || cType.equals("xs:datetime")
                || cType.equals("date") || cType.equals("xs:date")) {
            return Types.TIMESTAMP;
        }else if (cType.equals("double") || cType.equals("xs:double")) {
            return Types.DOUBLE;
        }else if (cType.equals("object")) {
            return Types.JAVA_OBJECT;
        }
            return Types.VARCHAR;
    }

    private int runUpdateNoType(String query, List<SqlParam> qParams) throws Exception {
        return runUpdate(query, qParams, LEVEL_INFO);
    }

    /**
     * Prepares the text, binds the parameters in list order and returns the update count. A null
     * parameter list is accepted here, unlike in runBatch and runBatchQuery.
     */
    private int runUpdate(String query, List<SqlParam> qParams, int verbosity) throws Exception {
        logMessage(buildLogMessage(query, qParams), verbosity);
        if(connection.isClosed()){
            throw ErrorMessages.createException("ExecuteException","You must first connect.", new Object[0]);
        }
        connection.prepare(query, false);
        if (qParams != null) {
            for (SqlParam p : qParams) {
                connection.addParameter(p);
            }
        }
        connection.executeUpdate();
        return connection.getUpdateCount();
    }

    /**
     * Runs a statement already built by StatementBuilder instead of preparing new text; the query
     * string is used only for the log line.
     */
    private int executePrepared(PreparedStatement ps, String query, List<SqlParam> qParams) throws Exception {
        logMessage(buildLogMessage(query, qParams), LEVEL_INFO);
        if(connection.isClosed()){
            throw ErrorMessages.createException("ExecuteException","You must first connect.", new Object[0]);
        }
        connection.setStatement(ps);
        if (qParams != null) {
            for (SqlParam p : qParams) {
                connection.addParameter(p);
            }
        }
        connection.executeUpdate();
        return connection.getUpdateCount();
    }


    /**
     * Executes the prepared statement as a query; callers read rows with connection.next. qParams
     * must not be null because it is iterated without a check.
     */
    private void runBatch(PreparedStatement ps, String query, int commandTimeout, List<SqlParam> qParams, int verbosity) throws Exception {
        logMessage(buildLogMessage(query, qParams), verbosity);
        if(connection.isClosed()){
            throw ErrorMessages.createException("ExecuteException","You must first connect.", new Object[0]);
        }
        connection.setStatement(ps);
        connection.setTimeout(commandTimeout);
        for(SqlParam p : qParams){
            connection.addParameter(p);
        }
        connection.executeQuery();
    }

    private void runBatchDefault(PreparedStatement ps, String query, int commandTimeout, List<SqlParam> qParams) throws Exception {
        runBatch(ps, query, commandTimeout, qParams, LEVEL_WARN);
    }

    /**
     * Update count of the last statement executed on the connection.
     */
    public int getUpdateCount() {
        return connection.getUpdateCount();
    }

    /**
     * Prepare-and-query path behind executeQuery; qParams must not be null, which toParams
     * guarantees.
     */
    private void runBatchQuery(String query, int commandTimeout, List<SqlParam> qParams, int verbosity) throws Exception {
        logMessage(buildLogMessage(query, qParams), verbosity);
        if(connection.isClosed()){
            throw ErrorMessages.createException("ExecuteException","You must first connect.", new Object[0]);
        }
        connection.prepare(query, false);
        connection.setTimeout(commandTimeout);
        for (SqlParam p : qParams) {
            connection.addParameter(p);
        }
        connection.executeQuery();
    }

    /**
     * Unnamed parameters are labelled p plus their 1-based position and null values are shown as
     * NULL. Example: parameters (name "id", value 5) and (no name, null) give "Args:
     * [id='5',p2='NULL']". An empty or null list adds no Args section.
     */
    private String buildLogMessage(String query, List<SqlParam> params) {
        StringBuffer buf = new StringBuffer();
        buf.append("Executing cache query: [").append(query).append("] ");
        if ((params != null) && (params.size() > 0)) {
            buf.append("Args: [");
            int i = 1;
            boolean first = true;
            while (i <= params.size()) {
                if (!first) {
                    buf.append(",");
                }
                SqlParam param = params.get(i - 1);
                String paramName = param.getName() == null ? "p" + i
                        : param.getName();
                String paramValue = param.getValue() == null ? "NULL"
                        : param.getValue().toString();
                buf.append(paramName).append("=").append("'").append(paramValue).append("'");
                first = false;
                i++;
            }
            buf.append("]");
        }
        return buf.toString();
    }

    /**
     * Tables with a linked table are left untouched; otherwise a missing table is created and an
     * existing one is compared with the schema and altered.
     */
    private void ensureTable(String tableName, KeyInfo schema, boolean ensureSchema) throws Exception {
        if (schema.getTableInfo().getLinkedTable() != null) {
            return;
        }
        if (!tableExists(tableName)) {
            createTable(tableName, schema);
        } else {
            alterTable(tableName, schema, ensureSchema);
        }
    }


    /**
     * Probes the table with a select that returns no rows; any exception, including a failed
     * connection, is read as "table does not exist". It keeps its own open/release pair, so it can
     * be called with or without an outer open.
     */
    public boolean tableExists(String tableName) {
        boolean result = false;
        ResultSet rs = null;
        try {
            openConnection();
            rs = executeQueryWithType(getConnection().getProvider().formatQuery(
                    CommandText.parse("SELECT * FROM [" + tableName + "] WHERE 0=1", true)),
                    0, null, LEVEL_INFO);
            result = true;
        } catch (Exception ce) {
            result = false;
        } finally {
            try {
                releaseConnection();
            } catch (Exception e) {
            }
            if(rs != null){
                try {
                    rs.close();
                }catch(Exception e){
                }
            }
        }
        return result;
    }

    /**
     * Columns are written in schema order and key columns are collected as they pass. A PRIMARY
     * KEY clause is added only when at least one column is a key and the options allow it.
     * Example: key column id plus column name gives CREATE TABLE t (id <type>, name <type>,
     * PRIMARY KEY (id)), with quoting and types supplied by the connection.
     */
    private void createTable(String tableName, KeyInfo schema)
            throws Exception {
        openConnection();
        try {
            StringBuilder sb = new StringBuilder();
            StringBuilder keyColumns = new StringBuilder();
            sb.append("CREATE TABLE ").append(
                    connection.quote(tableName)).append(" (");
            boolean first = true;
            for (KeyColumn c : schema.columns) {
                if (!first) {
                    sb.append(", ");
                }
                String cname = c.getColumnName();
                String type = connection.getColumnType(c);
                sb.append(connection.quote(cname)).append(" ")
                        .append(type);
                if (c.isKey()) {
                    if (keyColumns.length() > 0) {
                        keyColumns.append(", ");
                    }
                    keyColumns.append(connection.quote(cname));
                }
                first = false;
            }
            if ((keyColumns.length() > 0) && options.isCreatePrimaryKey()) {
                sb.append(", PRIMARY KEY (");
                // The second parenthesis closes the column list as well as the key list.
                sb.append(keyColumns).append("))");
            } else {
                sb.append(")");
            }

            String commandText = sb.toString();

            log(3, commandText);

            this.runUpdate(commandText, new ArrayList<SqlParam>(), LEVEL_WARN);
        } finally {
            releaseConnection();
        }
    }

    /**
     * When an added column's source name matches a removed column name, ignoring case, a possible
     * rename is only logged; no rename is run. New columns need ensureSchema and a connection that
     * can add columns, otherwise the run fails. Any exception in the add or drop steps, including
     * that refusal, is rethrown as a single EnsureSchemaException that carries the original
     * message.
     */
    private void alterTable(String tableName, KeyInfo schema, boolean ensureSchema) throws Exception {
        List<KeyColumn> added = new ArrayList<KeyColumn>();
        List<String> removed = new ArrayList<String>();
        // added receives the schema columns missing from the cached table,
        // removed receives the cached table columns that are not in the schema

        compareSchemaDetailed(tableName, schema, added, removed);

        boolean possibleRename = false;
        for (KeyColumn col : added) {
            for (String rem : removed) {
                if (col.getSourceName().toLowerCase().equals(
                        rem.toLowerCase())) {
                    possibleRename = true;
                    break;
                }
            }
            if (possibleRename) {
                log(
                        4,
                        "Possible renaming of columns was detected. Columns have been added and removed from the table. Column: ["
                                + col.getSourceName() + "].");
                // Reset so each added column is checked on its own.
                possibleRename = false;
            }
        }

        try {
            if (added.size() > 0) {
                if (ensureSchema && connection.canAddColumns()){
                    for (KeyColumn col : added) {
                        String dataType = connection.getColumnType(col);
                        addColumn(tableName, col.getColumnName(), dataType);
                    }
                }else{
                    throw ErrorMessages.createException("EnsureSchemaException","Unable to cache data. The table schema has been modified.", new Object[0]);
                }
            }

            // dropColumn issues no SQL; it only logs that the extra column stays in the table.
            if (removed.size() > 0 && connection.canDropColumns()) {
                for (String rem : removed) {
                    dropColumn(tableName, rem);
                }
            }
        } catch (Exception e) {
            throw ErrorMessages.createException("EnsureSchemaException","Unable to alter the table schema. Error: {0}", new Object[]{StringUtils.errorMessage(e)});
        }
    }


    /**
     * Returns only the comparison result; the added and removed lists are thrown away.
     */
    int compareSchema(String tableName, KeyInfo schema) throws Exception {
        return compareSchemaDetailed(tableName, schema, new ArrayList<KeyColumn>(), new ArrayList<String>());
    }

    /**
     * Reads the table's real column names from the metadata of an empty select with a 2-second
     * timeout, then compares them with the schema column names, ignoring case. Missing schema
     * columns go to added and extra table columns go to removed. Returns 1 if anything was added,
     * else -1 if anything was removed, else 0. Example: table (ID, NAME) against schema (id,
     * email) gives added [email], removed [NAME] and result 1, because additions take precedence.
     */
    int compareSchemaDetailed(String tableName, KeyInfo schema, List<KeyColumn> added, List<String> removed) throws Exception {
        int result = 0;
        openConnection();
        try {
            ResultSet rs = executeQueryWithType("SELECT * FROM "
                    + connection.quote(tableName) + " WHERE 0=1", 2, null, LEVEL_INFO);
            List<String> columnList = new ArrayList<String>();
            int colCount = rs.getMetaData().getColumnCount();
            for (int i = 1; i <= colCount; i++) {
                String name = rs.getMetaData().getColumnName(i);
                columnList.add(name);
            }
            rs.close();

            for (KeyColumn col : schema.columns) {
                boolean found = false;
                String colname = col.getColumnName();
                for (int i2 = 0; i2 < columnList.size(); i2++) {
                    if (CodecBase.equalsIgnoreCase(columnList.get(i2), colname)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    added.add(col);
                }
            }
            for (String colname : columnList) {
                boolean found = false;
                for (KeyColumn col : schema.columns) {
                    if (CodecBase.equalsIgnoreCase(colname, col.getColumnName())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    removed.add(colname);
                }
            }
        } finally {
            releaseConnection();
        }
        if (added.size() > 0) {
            result = 1;
        } else if (removed.size() > 0) {
            result = -1;
        }
        return result;
    }

    /**
     * Passes isWarning true, so only a warning is logged and the column is kept.
     */
    private void dropColumn(String tableName, String columnName) throws Exception {
        addColumnOrWarn(tableName, columnName, null, true);
    }

    private void addColumn(String tableName, String columnName, String dataType) throws Exception {
        addColumnOrWarn(tableName, columnName, dataType, false);
    }

    /**
     * Adding runs ALTER TABLE under the shared lock with its own open/release. The cached column
     * list for the table is then removed so the next loadColumns picks up the new column.
     */
    private void addColumnOrWarn(String tableName, String columnName, String dataType, boolean isWarning) throws Exception {

        String commandText;

        if (isWarning) {
            log(4, "Column '" + columnName + "' is missing. This column will not be dropped from the database.");
        } else {
            commandText = "ALTER TABLE " + connection.quote(tableName) + " ADD " + connection.quote(columnName) + " " + dataType;

            log(3, commandText);

            synchronized (LOCK) {
                openConnection();
                try {
                    runUpdateNoType(commandText, null);
                    tableColumnsCache.remove(tableName.toUpperCase());
                } finally {
                    releaseConnection();
                }
            }
        }
    }



    /**
     * Messages go only to the event listener and are dropped when none is set; this is separate
     * from logMessage, which uses the logger.
     */
    private void log(int level, String message) throws RsbException {
        if (eventListener != null) {
            eventListener.logInfo(level, message);
            return;
        }
    }

    /**
     * Removes every row of the table set by beginCaching, so a change set must be active.
     */
    public void deleteAll() throws Exception {
        checkChangeSet();
        String query = StringUtils.format("DELETE FROM {0}", new String[]{connection.quote(tableName)});
        runUpdateNoType(query, new ArrayList<SqlParam>());
    }

    /**
     * The table check and the drop run under the shared lock; when the table is missing the method
     * returns early, and the finally block still releases the connection.
     */
    public void dropTable(String tableName) throws Exception {
        synchronized (LOCK) {
            openConnection();
            try {
                if (!tableExists(tableName)) {
                    return;
                }
                runUpdateNoType("DROP TABLE " + connection.quote(tableName),null);
            } finally {
                releaseConnection();
            }
        }
    }

    /**
     * tableName is set by beginCaching and cleared by endCaching, so writes are allowed only
     * between those calls.
     */
    private void checkChangeSet() throws Exception {
        if (StringUtils.isNullOrEmpty(tableName)) {
            throw ErrorMessages.createException("EnsureChangeSetException","Can only modify cache while in a change set that is active", new Object[0]);
        }
    }

    /**
     * Called before each row write. A size of 0 or less turns off intermediate commits. Example
     * with size 3: rows 1 to 3 raise the count to 3; before row 4 the first three rows are
     * committed, auto-commit is switched off again and the count restarts at 1 for row 4.
     */
    private void countTransaction() throws Exception {
        if (passThrough) {
            return;
        }
        if (options.getTransactionSize() <= 0) {
            return;
        }
        if (batchCount >= options.getTransactionSize()) {
            connection.commit();

            logMessage("Submitting Transaction: ", LEVEL_WARN);

            connection.setAutoCommit(false);
            batchCount = 0;
        }
        batchCount++;
    }

    /**
     * The listener is told before the change-set check, so it may see a row that is then rejected.
     * getValues and getInsertSql describe the statement just built by insertStatement, so they
     * must be read after that call.
     */
    public void insert(ResultSet srcRs) throws Exception {
        if (eventListener != null) {
            eventListener.logInsertOrUpdate(tableName, srcRs);
        }
        checkChangeSet();
        countTransaction();

        PreparedStatement ps = statementBuilder.insertStatement(srcRs);
        List<SqlParam> values = statementBuilder.getValues();

        executePrepared(ps, statementBuilder.getInsertSql(), values);
    }

    /**
     * Follows the same order as insert, using the builder's delete statement and its values.
     */
    public void delete(ResultSet srcRs) throws Exception {
        if (eventListener != null) {
            eventListener.logDelete(tableName, srcRs);
        }
        checkChangeSet();
        countTransaction();

        PreparedStatement ps = statementBuilder.deleteStatement(srcRs);
        List<SqlParam> values = statementBuilder.getValues();

        executePrepared(ps, statementBuilder.getDeleteSql(), values);
    }

    /**
     * Looks up the row by its key through the builder's select statement. When the builder returns
     * no statement, the row is treated as missing, so save inserts it. This lookup does not count
     * toward the transaction size.
     */
    private boolean rowExists(ResultSet srcRs) throws Exception {
        PreparedStatement ps = statementBuilder.selectStatement(srcRs);
        if (ps == null){
            return false;
        }
        List<SqlParam> values = statementBuilder.getValues();

        runBatch(ps, statementBuilder.getSelectSql(), 0, values, 5);
        return connection.next();
    }

    /**
     * When the builder reports select-only, the statement is run as a query: the result is 1 if it
     * returns a row and 0 otherwise, and the result set is closed. Otherwise the result is the
     * update count.
     */
    private int applyRowChange(ResultSet srcRs) throws Exception {
        if (eventListener != null) {
            eventListener.logUpdate(tableName, srcRs);
        }

        checkChangeSet();
        countTransaction();

        PreparedStatement updatePs = statementBuilder.updateStatement(srcRs);
        List<SqlParam> values = statementBuilder.getValues();

        if (statementBuilder.isSelectOnly()) {
            runBatchDefault(updatePs, statementBuilder.getUpdateSql(), 0, values);
            boolean success = this.connection.next();
            this.connection.closeResultSet();

            if (success){
                return 1;
            } else {
                return 0;
            }
        }
        else {
            return executePrepared(updatePs, statementBuilder.getUpdateSql(), values);
        }
    }


    public String translateQuery(CommandText commandText) throws Exception {
       return connection.translate(commandText);
    }

    /**
     * The connection turns the table name and SQL into the command that is run; the method holds
     * its own open/release pair.
     */
    public void executeSql(String tableName, String sql) throws Exception {
        openConnection();
        try {
            runUpdateNoType(connection.buildCommand(tableName, sql),null);
        } finally {
            releaseConnection();
        }
    }

    /**
     * Writes the row as an update when a row with its key exists and as an insert otherwise;
     * insert and applyRowChange each check the change set and count the transaction themselves.
     */
    public void save(ResultSet reader) throws Exception {
        checkChangeSet();
        boolean hasKey = rowExists(reader);

        if (hasKey){
            applyRowChange(reader);
        } else {
            insert(reader);
        }
    }

    /**
     * Counts table names that start with "asys_table", ignoring case; asys_tables and
     * asys_tablecolumns both match, so two or more means both exist. Any exception gives false.
     */
    public boolean hasSystemTables() throws SQLException{
        boolean hasTables = false;
        try{
            openConnection();
            String[] tables = connection.getTableNames();
            int sysTableCount = 0;

            for(int i = 0; i < tables.length; i++){
                if(tables[i].toLowerCase().startsWith("asys_table")){
                    sysTableCount++;
                }
            }

            //both asys_table* system tables have to exist to make this true
            if(sysTableCount >= 2){
                hasTables = true;
            }
        }catch(Exception e){
        }finally{
            releaseConnection();
        }

        return hasTables;
    }

    /**
     * The outer open keeps one connection across all six creations, because each inner
     * open/release pair then only changes the depth.
     */
    public void createSystemTables() throws Exception{
        openConnection();
        try{
            createTablesTable();
            createTableColumnsTable();
            createProceduresTable();
            createProcedureParametersTable();
            createConstraintsTable();
            createConstraintColumnsTable();    
        }finally{
            releaseConnection();
        }
    }

    /**
     * Drops the table if it exists, then recreates it. columns holds name and type pairs, so its
     * length must be even. Example: {"Id", t, "TableName", t} with pk "Id" gives CREATE TABLE
     * asys_x (Id t, TableName t, PRIMARY KEY (Id)), with quoting from the connection. The command
     * is logged before and after it runs.
     */
    private void createSystemTable(String tableName, String[] columns, String pk) throws Exception{
        openConnection();
        try{
            List<SqlParam> params = new ArrayList<SqlParam>();
            if(tableExists(tableName)){
                runUpdateNoType("DROP TABLE " + connection.quote(tableName), params);
            }

            StringBuilder sb = new StringBuilder("CREATE TABLE ");
            sb.append(connection.quote(tableName)).append(" (");

            for(int i = 0; i < columns.length; i = i + 2){

                if(i > 0){
                    sb.append(", ");
                }

                sb.append(connection.quote(columns[i])).append(" ").append(columns[i+1]);
            }

            sb.append(", PRIMARY KEY (").append(connection.quote(pk)).append("))");

            logMessage("Running command: " + sb.toString(), LEVEL_WARN);

            runUpdateNoType(sb.toString(), params);

            logMessage("Command completed successfully: " + sb.toString(), LEVEL_WARN);
        }finally{
            releaseConnection();
        }
    }


    /**
     * Keyed on ConstraintId, so each constraint can have only one row here; registerConstraints
     * creates one constraint per key column, which fits this.
     */
    private void createConstraintColumnsTable() throws Exception {
        String uniqueId = connection.getTypeName("string", 200);
        createSystemTable("asys_constraintcolumns",
            new String[]{
                "Id", uniqueId,
                "ConstraintId", uniqueId,
                "ColumnId", uniqueId
            }, "ConstraintId");
    }

    /**
     * Four columns, in the order registerConstraints binds them; ConstraintType holds short labels
     * such as PRIMARY KEY.
     */
    private void createConstraintsTable() throws Exception {
        String uniqueId = connection.getTypeName("string", 200);
	String constraintType = connection.getTypeName("string", 40);
        createSystemTable("asys_constraints",
            new String[]{
                "Id", uniqueId,
                "TableName", uniqueId,
                "ConstraintName", uniqueId,
                "ConstraintType", constraintType
            }, "Id");
    }

    /**
     * Seven columns, in the order registerProcedureParameter binds its values.
     */
    private void createProcedureParametersTable() throws Exception {
        String uniqueId = connection.getTypeName("string", 200);
	String varchar = connection.getTypeName("string", 10);
	String intType = connection.getTypeName("int", 0);
        createSystemTable("asys_procedureparameters",
            new String[]{
                "Id", uniqueId,
                "ProcedureName", uniqueId,
                "ParameterName", uniqueId,
                "Ordinal", intType,
		"Direction", varchar,
		"DataType", uniqueId,
		"Scale", intType
            }, "Id");

    }

    /**
     * Three columns, matching the three values bound by registerProcedureEntry.
     */
    private void createProceduresTable() throws Exception {
        String uniqueId = connection.getTypeName("string", 200);
        createSystemTable("asys_procedures",
            new String[]{
                "Id", uniqueId,
                "ProcedureName", uniqueId,
                "ProcedureType", uniqueId
            }, "Id");
    }

    /**
     * Nine columns, in the order registerColumn binds its values; flags and numbers are stored in
     * int columns.
     */
    private void createTableColumnsTable() throws Exception {
        String uniqueId = connection.getTypeName("string", 200);
    	String intType = connection.getTypeName("int", 0);
        createSystemTable("asys_tablecolumns",
            new String[]{
                "Id", uniqueId,
                "TableName", uniqueId,
                "ColumnName", uniqueId,
                "Ordinal", intType,
                "IsNullable", intType,
                "DataType", uniqueId,
                "IsDbGenerated", intType,
                "IsOwnedByDB", intType,
                "Scale", intType

            }, "Id");
    }

    /**
     * Five columns, matching registerTableEntry's parameters.
     */
    private void createTablesTable() throws Exception {
        String uniqueId = connection.getTypeName("string", 200);
        createSystemTable("asys_tables",
            new String[]{
                "Id", uniqueId,
                "TableName", uniqueId,
                "TableType", uniqueId,
                "CatalogName", uniqueId,
                "SchemaName", uniqueId

            }, "Id");
    }

    /**
     * Writes one asys_tables row (VIEW for read-only, TABLE otherwise), one asys_tablecolumns row
     * per column, and the key constraints. The system tables must already exist. The outer open
     * keeps one connection across all of these inserts.
     */
    public void registerTable(String tableName, boolean isReadOnly, List<Item> tableColumns) throws Exception {
        try{
            openConnection();
            registerTableEntry(tableName, isReadOnly ? "VIEW" : "TABLE");
            for(Item i : tableColumns){
                registerColumn(tableName, i);
            }

            registerConstraints(tableName, tableColumns);
        }finally{
            releaseConnection();
        }
    }

    /**
     * Prepends the connection's table prefix to the name.
     */
    private String qualifyName(String name){
        String prefix = connection.getTablePrefix();
        return prefix + name;
    }

    /**
     * Each key column gets its own constraint, with id "pk_<table>_<column>". That id is used as
     * both Id and ConstraintName in asys_constraints, and as both Id and ConstraintId in
     * asys_constraintcolumns. Example: table Orders with key column OrderId gives
     * "pk_Orders_OrderId"; a two-column key gives two separate constraints. The inserts give no
     * column list, so they depend on the column order set in createSystemTable.
     */
    private void registerConstraints(String tableName, List<Item> tableColumns) throws Exception {
        openConnection();
        try{
            List<Item> primaryKeys = new ArrayList<Item>();
            for(Item c : tableColumns){
                if(ColumnInfo2.isKey(c)){
                    primaryKeys.add(c);
                }
            }

            if(primaryKeys.size() > 0){
                for(Item pk : primaryKeys){
                    String primaryKeyColumnName = ColumnInfo2.getColumnName(pk);

                    //register constraint
                    String sql = "INSERT INTO asys_constraints VALUES (?, ?, ?, 'PRIMARY KEY')";
                    List<SqlParam> params = new ArrayList<SqlParam>();

                    String constraintId = "pk_"+tableName+"_"+primaryKeyColumnName;
                    params.add(new SqlParam(Types.VARCHAR, constraintId));
                    params.add(new SqlParam(Types.VARCHAR, tableName));
                    params.add(new SqlParam(Types.VARCHAR, constraintId));

                    runUpdateNoType(sql, params);

                    // Clears the list so it can be reused for the second insert.
                    params.clear();

                    //register constraintcolumn
                    sql = "INSERT INTO asys_constraintcolumns VALUES (?, ?, ?)";
                    params.add(new SqlParam(Types.VARCHAR, constraintId));
                    params.add(new SqlParam(Types.VARCHAR, constraintId));
                    params.add(new SqlParam(Types.VARCHAR, ColumnInfo2.getId(pk)));

                    runUpdateNoType(sql, params);
                }
            }

        }finally{
            releaseConnection();
        }
    }

    /**
     * Type names are matched ignoring case: bool is stored as boolean and decimal as double, and
     * other types pass through unchanged. Values are bound in the column order of
     * asys_tablecolumns.
     */
    private void registerColumn(String tableName, Item column) throws Exception {
        openConnection();
        try{
            String sql = "INSERT INTO asys_tablecolumns VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

            String dataType = ColumnInfo2.getDataType(column);
            String typeName = dataType.toLowerCase();
            if(typeName.equals("bool")){
                dataType = "boolean";
            }

            if(typeName.equals("decimal")){
                dataType = "double";
            }

            List<SqlParam> params = new ArrayList<SqlParam>();
            params.add(new SqlParam(Types.VARCHAR, ColumnInfo2.getId(column)));
            params.add(new SqlParam(Types.VARCHAR, tableName));
            params.add(new SqlParam(Types.VARCHAR, ColumnInfo2.getColumnName(column)));
            params.add(new SqlParam(Types.INTEGER, ColumnInfo2.getOrdinal(column)));
            params.add(new SqlParam(Types.INTEGER, ColumnInfo2.isNullable(column)));
            params.add(new SqlParam(Types.VARCHAR, dataType));
            params.add(new SqlParam(Types.INTEGER, ColumnInfo2.isGeneratedColumn(column)));
            params.add(new SqlParam(Types.INTEGER, ColumnInfo2.isOwnedByDb(column)));
            params.add(new SqlParam(Types.INTEGER, ColumnInfo2.getScale(column)));

            runUpdateNoType(sql, params);
        }finally{
            releaseConnection();
        }
    }

    /**
     * The table name fills both Id and TableName; the catalog and schema columns get fixed values.
     */
    private void registerTableEntry(String tableName, String type) throws Exception {
        openConnection();
        try{
            String sql = "INSERT INTO asys_tables VALUES (?, ?, ?, ?, ?)";
            List<SqlParam> params = new ArrayList<SqlParam>();
            params.add(new SqlParam(Types.VARCHAR, tableName));
            params.add(new SqlParam(Types.VARCHAR, tableName));
            params.add(new SqlParam(Types.VARCHAR, type));
            params.add(new SqlParam(Types.VARCHAR, "ExampleCorp"));
            params.add(new SqlParam(Types.VARCHAR, "OData"));
            runUpdateNoType(sql, params);
        }finally{
            releaseConnection();
        }
    }

     /**
      * Adds one asys_procedures row of type PROCEDURE, then one parameter row per item, all on one
      * held connection.
      */
     public void registerProcedure(String id, List<Item> parameters) throws Exception{
        openConnection();
        try{
            registerProcedureEntry(id, "PROCEDURE");
            for(Item c : parameters){
                registerProcedureParameter(id, c);
            }
        }finally{
            releaseConnection();
        }
    }

    /**
     * Each value is read from the item by its column name and bound in asys_procedureparameters
     * column order.
     */
    private void registerProcedureParameter(String procedureName, Item parameter) throws Exception {
        openConnection();
        try{
            String sql = "INSERT INTO asys_procedureparameters VALUES (?,?,?,?,?,?,?)";
            List<SqlParam> params = new ArrayList<SqlParam>();
            params.add(new SqlParam(Types.VARCHAR, parameter.get("Id")));
            params.add(new SqlParam(Types.VARCHAR, parameter.get("ProcedureName")));
            params.add(new SqlParam(Types.VARCHAR, parameter.get("ParameterName")));
            params.add(new SqlParam(Types.INTEGER, parameter.get("Ordinal")));
            params.add(new SqlParam(Types.VARCHAR, parameter.get("Direction")));
            params.add(new SqlParam(Types.VARCHAR, parameter.get("DataType")));
            params.add(new SqlParam(Types.INTEGER, parameter.get("Scale")));

            runUpdateNoType(sql, params);
        }finally{
            releaseConnection();
        }
    }

    /**
     * The name fills both Id and ProcedureName.
     */
    private void registerProcedureEntry(String name, String type) throws Exception {
        openConnection();
        try{
            String sql = "INSERT INTO asys_procedures VALUES (?, ?, ?)";
            List<SqlParam> params = new ArrayList<SqlParam>();
            params.add(new SqlParam(Types.VARCHAR, name));
            params.add(new SqlParam(Types.VARCHAR, name));
            params.add(new SqlParam(Types.VARCHAR, type));

            runUpdateNoType(sql, params);
        }finally{
            releaseConnection();
        }
    }

    /**
     * Forwards to the logger when one is set; otherwise the message is dropped.
     */
    public void logMessage(String message, int verbosity){
        if (logger != null){
            logger.logMessage(message, verbosity);
        }
    }
}
