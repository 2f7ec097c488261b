/*
 * Implements JDBC Statement, PreparedStatement and CallableStatement on one class. A prepared
 * query is parsed once in the constructor; the string-taking methods parse their query on each
 * call. Positional values are kept by 1-based index until clearParameters, checked for
 * completeness, and copied into the parsed script just before it runs. A query caps its limit by
 * maxRows and runs through QueryExecutor. A write first checks the connection's readonly property,
 * then records its count and, for an INSERT, the rows that getGeneratedKeys reads back. Named
 * parameters, output parameters, streams and LOBs are refused with
 * SQLFeatureNotSupportedException.
 */
package LorbeRo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * A Statement, PreparedStatement and CallableStatement over an internal connection. A query is
 * parsed (IdentifierUtil), its ? values bound, and run through QueryExecutor; its rows come back
 * as the connection's table result set.
 */
public class SqlStatement implements CallableStatement {
	/**
	 * The connection that created this statement. getConnection returns it, and its internal
	 * connection runs each query and update.
	 */
	final BaseConnection owner;
	/**
	 * The query given at prepare time. When it is null, parsed is null too, and only the methods
	 * that take their own SQL text supply a query.
	 */
	final String sql;
	final IdentifierUtil parsed;
	/**
	 * Values set so far, keyed by 1-based parameter index. The TreeMap keeps them in index order.
	 * A value set to null still counts as given, because args tests with containsKey.
	 */
	final Map<Integer, Object> values = new TreeMap<Integer, Object>();
	/**
	 * The result set of the last query. update and getMoreResults reset it to null.
	 */
	ResultSet result;
	/**
	 * 0 means no cap on the rows a query returns.
	 */
	int maxRows;
	boolean closed;
	/**
	 * -1 after a query, following the JDBC rule that -1 means the result is a result set or there
	 * are no more results.
	 */
	int updateCount = -1;
	/** The table and the rows (as the service gave them back) of the last INSERT. */
	String insertedTable;
	/**
	 * Stays an empty list after any write that is not an INSERT, so getGeneratedKeys has no rows
	 * to give.
	 */
	java.util.List<Item> inserted = new java.util.ArrayList<Item>();
	/** The batch: statements (addBatch(sql)) or sets of ? values (addBatch()). */
	final java.util.List<String> batchSql = new java.util.ArrayList<String>();
	/**
	 * Each entry is the array args built at addBatch time. Later setX calls change values, not
	 * these arrays.
	 */
	final java.util.List<Object[]> batchSets = new java.util.ArrayList<Object[]>();

	SqlStatement(BaseConnection owner, String sql) throws SQLException {
		this.owner = owner;
		this.sql = sql;
		// Parsing here makes a malformed prepared query fail when it is prepared, not when it is
		// executed.
		this.parsed = sql == null ? null : parse(sql);
	}

	static IdentifierUtil parse(String sql) throws SQLException {
		// A parser error becomes an ODataException that carries the same message.
		try { return IdentifierUtil.parse(sql); } catch (RsbException e) { throw new ODataException(e.getMessage()); }
	}

	static SQLException unsupported() {
		// Builds a new exception each time; the callers throw it.
		return new SQLFeatureNotSupportedException("Not supported by this statement.");
	}

	void checkOpen() throws SQLException {
		if (closed) throw new ODataException("The statement is closed.");
	}

	/** Runs a SELECT or a procedure call; its ? values are the ones set, each one needed. */
	ResultSet run(IdentifierUtil script) throws SQLException {
		// Binding comes first, so a closed statement or a missing value fails before the query
		// reaches the service.
		bindAll(script);
		updateCount = -1;
		// A negative limit means the query has none. For example, with maxRows 50, a limit of -1
		// or 100 becomes 50, and a limit of 10 stays 10. The cap is written into the script object
		// itself.
		if (maxRows > 0 && (script.limit < 0 || script.limit > maxRows)) script.limit = maxRows;
		ODataConnection conn = owner.getInternalConnection();
		ActiveScript rows;
		try {
			rows = new QueryExecutor(conn).execute(script);
		} catch (RsbException e) {
			throw new ODataException(e.getMessage());
		}
		// For a procedure call, the rows object that execute returns is itself the result set. For
		// a SELECT, the rows are read from the connection's table result set.
		result = script.procedure != null ? (ResultSet) rows : conn.getTableResultSet();
		// A query must yield a result set. A null one is reported as an error, never returned.
		if (result == null) throw new ODataException("The query gave no result set.");
		return result;
	}

	/** Runs an INSERT, UPDATE or DELETE (refused when the connection is Readonly); the count of rows changed. */
	int update(IdentifierUtil script) throws SQLException {
		// WRITES holds the kinds this path accepts. Any other kind, such as a SELECT, is refused
		// before the connection is touched.
		if (!IdentifierUtil.WRITES.contains(script.kind)) throw new ODataException("The statement is not an INSERT, UPDATE or DELETE.");
		// The read-only check runs before binding, so a read-only connection refuses the write
		// even when values are missing.
		ODataConnection conn = writable(script.kind);
		bindAll(script);
		result = null;
		try {
			// Any failure in the update, whatever its type, is reported as ODataException with its
			// message.
			updateCount = new QueryExecutor(conn).executeUpdate(script);
		} catch (Exception e) {
			throw new ODataException(e.getMessage());
		}
		// Only an INSERT records its table, which getGeneratedKeys uses to look up the key
		// columns. Any other write clears the table name.
		insertedTable = script.kind.equals("INSERT") ? script.getSelectStatement().tableName : null;
		// The connection's last result list is taken as the rows the INSERT created. Any other
		// write gets a fresh empty list.
		inserted = insertedTable == null ? new java.util.ArrayList<Item>() : conn.getLastResultList();
		return updateCount;
	}

	/** The connection, unless it is Readonly, which refuses the write. */
	ODataConnection writable(String kind) throws SQLException {
		ODataConnection conn = owner.getInternalConnection();
		// A missing or unparseable readonly property counts as false, so the connection stays
		// writable.
		if (StringUtils.parseBoolean(conn.getProperty("readonly"), false)) throw new ODataException("The connection is read-only: " + kind + " is refused.");
		return conn;
	}

	/** Binds the ? values set, each one needed. */
	void bindAll(IdentifierUtil script) throws SQLException {
		script.setParameters(args(script));
	}

	/**
	 * Builds a new array of exactly parameterCount entries from the 1-based values. For example,
	 * with 2 parameters and only index 1 set, this throws for parameter 2. The open check comes
	 * first, so a closed statement always fails here.
	 */
	Object[] args(IdentifierUtil script) throws SQLException {
		checkOpen();
		Object[] args = new Object[script.parameterCount];
		for (int i = 0; i < args.length; i++) {
			if (!values.containsKey(i + 1)) throw new ODataException("No value was given for parameter " + (i + 1) + ".");
			args[i] = values.get(i + 1);
		}
		return args;
	}

	/**
	 * The string forms parse their own query on each call. The no-argument forms below reuse the
	 * query parsed in the constructor.
	 */
	public ResultSet executeQuery(String sql) throws SQLException { return run(parse(sql)); }
	public boolean execute(String sql) throws SQLException { return execute(parse(sql)); }
	public ResultSet executeQuery() throws SQLException { return run(parsed); }
	public boolean execute() throws SQLException { return execute(parsed); }
	/**
	 * Writes go to update and return false. Anything else runs as a query and returns true,
	 * following JDBC's meaning that true says a result set is available.
	 */
	boolean execute(IdentifierUtil script) throws SQLException {
		if (IdentifierUtil.WRITES.contains(script.kind)) { update(script); return false; }
		run(script);
		return true;
	}
	public int executeUpdate(String sql) throws SQLException { return update(parse(sql)); }
	/**
	 * Kept as text; each statement is parsed and run at executeBatch time.
	 */
	public void addBatch(String sql) throws SQLException { checkOpen(); batchSql.add(sql); }
	/**
	 * Takes a snapshot of the current values through args. A statement that is closed or missing a
	 * value fails here, not at executeBatch.
	 */
	public void addBatch() throws SQLException { batchSets.add(args(parsed)); }
	public void clearBatch() { batchSql.clear(); batchSets.clear(); }
	/** Runs the batch: the value sets of an INSERT go to the service in one $batch; others one by one. */
	public int[] executeBatch() throws SQLException {
		// The finally clause empties both batch lists whether the batch succeeds or throws, so a
		// failed batch is never run again.
		try {
			// A prepared INSERT with value sets hands all the sets to QueryExecutor.batchInsert at
			// once, after the read-only check, and returns its counts.
			if (!batchSets.isEmpty() && parsed.kind.equals("INSERT")) {
				try {
					// SQLExceptions pass through as they are; any other failure is reported as
					// ODataException.
					return new QueryExecutor(writable("INSERT")).batchInsert(parsed, batchSets);
				} catch (SQLException e) {
					throw e;
				} catch (Exception e) {
					throw new ODataException(e.getMessage());
				}
			}
			// Counts for the string statements come first, then one for each value set. For
			// example, 2 statements and 3 sets give 5 counts, with the sets at indexes 2, 3 and 4.
			int[] counts = new int[batchSql.size() + batchSets.size()];
			// Each string statement goes through update, so a non-write statement in the batch
			// throws and ends the batch.
			for (int i = 0; i < batchSql.size(); i++) counts[i] = update(parse(batchSql.get(i)));
			for (int i = 0; i < batchSets.size(); i++) {
				// Copies the set back into values, one entry for each index. After the batch,
				// values hold the last set.
				for (int j = 0; j < batchSets.get(i).length; j++) values.put(j + 1, batchSets.get(i)[j]);
				counts[batchSql.size() + i] = update(parsed);
			}
			return counts;
		} finally {
			clearBatch();
		}
	}
	/**
	 * Runs the prepared query, which must be a write, with the values set so far.
	 */
	public int executeUpdate() throws SQLException { return update(parsed); }
	public ResultSet getResultSet() { return result; }
	/** The key columns of the rows the last INSERT created (none after another statement). */
	public ResultSet getGeneratedKeys() throws SQLException {
		ODataConnection conn = owner.getInternalConnection();
		java.util.List<Item> keys = new java.util.ArrayList<Item>();
		try {
			if (insertedTable != null) {
				for (Item col : conn.getColumns(insertedTable, SchemaReader.SchemaType.ADO_NET_SCHEMA)) if (ColumnInfo2.isKey(col)) keys.add(col);
			}
		} catch (Exception e) {
			throw new ODataException(e.getMessage());
		}
		return StatementFactory.createResultSet(inserted, keys, conn);
	}
	public int getUpdateCount() { return updateCount; }
	/**
	 * Each execution yields at most one result, so this drops it and reports that nothing follows.
	 */
	public boolean getMoreResults() { result = null; return false; }
	public int getMaxRows() { return maxRows; }
	/**
	 * The cap applies to queries run after this call. 0 removes the cap.
	 */
	public void setMaxRows(int max) throws SQLException { if (max < 0) throw new ODataException("maxRows must not be negative."); maxRows = max; }
	/**
	 * Only sets the flag. bind, args and the execute paths that reach checkOpen then fail. The
	 * last result set is left as it is.
	 */
	public void close() { closed = true; }
	public boolean isClosed() { return closed; }
	public Connection getConnection() { return owner; }
	public void clearParameters() { values.clear(); }
	/**
	 * The index must lie between 1 and the prepared query's parameter count. For example, with 3
	 * parameters, 0 and 4 are refused.
	 */
	void bind(int index, Object value) throws SQLException {
		checkOpen();
		if (index < 1 || index > parsed.parameterCount) throw new ODataException("Parameter index out of range: " + index + ".");
		values.put(index, value);
	}
	/**
	 * Each typed setter stores its value unchanged, boxed by the bind call, and the value goes
	 * into the script as it is.
	 */
	public void setObject(int i, Object x) throws SQLException { bind(i, x); }
	public void setString(int i, String x) throws SQLException { bind(i, x); }
	public void setNString(int i, String x) throws SQLException { bind(i, x); }
	public void setInt(int i, int x) throws SQLException { bind(i, x); }
	public void setLong(int i, long x) throws SQLException { bind(i, x); }
	public void setShort(int i, short x) throws SQLException { bind(i, x); }
	public void setByte(int i, byte x) throws SQLException { bind(i, x); }
	public void setDouble(int i, double x) throws SQLException { bind(i, x); }
	public void setFloat(int i, float x) throws SQLException { bind(i, x); }
	public void setBoolean(int i, boolean x) throws SQLException { bind(i, x); }
	public void setBigDecimal(int i, BigDecimal x) throws SQLException { bind(i, x); }
	/**
	 * The SQL type is ignored; a stored null still counts as a given value.
	 */
	public void setNull(int i, int sqlType) throws SQLException { bind(i, null); }
	/**
	 * Dates and timestamps are stored as their toString text: yyyy-mm-dd for a date, and
	 * yyyy-mm-dd hh:mm:ss.fffffffff for a timestamp.
	 */
	public void setDate(int i, Date x) throws SQLException { bind(i, x == null ? null : x.toString()); }
	public void setTimestamp(int i, Timestamp x) throws SQLException { bind(i, x == null ? null : x.toString()); }
	/**
	 * Comes from the last result set, and is null when the last statement was a write or when no
	 * query has run yet.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return result == null ? null : result.getMetaData(); }
	/**
	 * Fixed values: fetch size 0, forward-only, read-only, cursors closed at commit, no timeout
	 * and no warnings. The matching setters ignore their arguments.
	 */
	public int getFetchSize() { return 0; }
	public void setFetchSize(int rows) { }
	public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
	public int getResultSetType() { return ResultSet.TYPE_FORWARD_ONLY; }
	public int getResultSetConcurrency() { return ResultSet.CONCUR_READ_ONLY; }
	public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public int getQueryTimeout() { return 0; }
	public void setQueryTimeout(int seconds) { }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
	/**
	 * This object is the only thing it can be unwrapped to. Any other interface is refused.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw unsupported(); }
	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
	/**
	 * Output parameters are not kept, so every getter for them is refused.
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException { throw unsupported(); }
	public boolean getBoolean(String parameterName) throws SQLException { throw unsupported(); }
	public byte getByte(String parameterName) throws SQLException { throw unsupported(); }
	public byte getByte(int parameterIndex) throws SQLException { throw unsupported(); }
	public short getShort(int parameterIndex) throws SQLException { throw unsupported(); }
	public short getShort(String parameterName) throws SQLException { throw unsupported(); }
	public int getInt(int parameterIndex) throws SQLException { throw unsupported(); }
	public int getInt(String parameterName) throws SQLException { throw unsupported(); }
	public long getLong(String parameterName) throws SQLException { throw unsupported(); }
	public long getLong(int parameterIndex) throws SQLException { throw unsupported(); }
	public float getFloat(String parameterName) throws SQLException { throw unsupported(); }
	public float getFloat(int parameterIndex) throws SQLException { throw unsupported(); }
	public double getDouble(int parameterIndex) throws SQLException { throw unsupported(); }
	public double getDouble(String parameterName) throws SQLException { throw unsupported(); }
	public byte[] getBytes(int parameterIndex) throws SQLException { throw unsupported(); }
	public byte[] getBytes(String parameterName) throws SQLException { throw unsupported(); }
	/**
	 * Setting a parameter by name is refused; values bind by position only.
	 */
	public void setBoolean(String parameterName, boolean x) throws SQLException { throw unsupported(); }
	public void setByte(String parameterName, byte x) throws SQLException { throw unsupported(); }
	public void setShort(String parameterName, short x) throws SQLException { throw unsupported(); }
	public void setInt(String parameterName, int x) throws SQLException { throw unsupported(); }
	public void setLong(String parameterName, long x) throws SQLException { throw unsupported(); }
	public void setFloat(String parameterName, float x) throws SQLException { throw unsupported(); }
	public void setDouble(String parameterName, double x) throws SQLException { throw unsupported(); }
	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { throw unsupported(); }
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException { throw unsupported(); }
	public Object getObject(int parameterIndex) throws SQLException { throw unsupported(); }
	public Object getObject(String parameterName) throws SQLException { throw unsupported(); }
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
	public Ref getRef(int parameterIndex) throws SQLException { throw unsupported(); }
	public Ref getRef(String parameterName) throws SQLException { throw unsupported(); }
	public Array getArray(int parameterIndex) throws SQLException { throw unsupported(); }
	public Array getArray(String parameterName) throws SQLException { throw unsupported(); }
	public void setURL(String parameterName, URL x) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String parameterName) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int parameterIndex) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { throw unsupported(); }
	public String getString(int parameterIndex) throws SQLException { throw unsupported(); }
	public String getString(String parameterName) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(String parameterName) throws SQLException { throw unsupported(); }
	public Time getTime(String parameterName, Calendar cal) throws SQLException { throw unsupported(); }
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException { throw unsupported(); }
	public Time getTime(String parameterName) throws SQLException { throw unsupported(); }
	public Time getTime(int parameterIndex) throws SQLException { throw unsupported(); }
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { throw unsupported(); }
	public void setTime(String parameterName, Time x) throws SQLException { throw unsupported(); }
	public void setDate(String parameterName, Date x) throws SQLException { throw unsupported(); }
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { throw unsupported(); }
	public Date getDate(int parameterIndex) throws SQLException { throw unsupported(); }
	public Date getDate(String parameterName) throws SQLException { throw unsupported(); }
	public Date getDate(String parameterName, Calendar cal) throws SQLException { throw unsupported(); }
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException { throw unsupported(); }
	public URL getURL(int parameterIndex) throws SQLException { throw unsupported(); }
	public URL getURL(String parameterName) throws SQLException { throw unsupported(); }
	/**
	 * Output parameters cannot be registered.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException { throw unsupported(); }
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { throw unsupported(); }
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { throw unsupported(); }
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException { throw unsupported(); }
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException { throw unsupported(); }
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException { throw unsupported(); }
	public boolean wasNull() throws SQLException { throw unsupported(); }
	public Blob getBlob(String parameterName) throws SQLException { throw unsupported(); }
	public Blob getBlob(int parameterIndex) throws SQLException { throw unsupported(); }
	public Clob getClob(int parameterIndex) throws SQLException { throw unsupported(); }
	public Clob getClob(String parameterName) throws SQLException { throw unsupported(); }
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { throw unsupported(); }
	public void setNull(String parameterName, int sqlType) throws SQLException { throw unsupported(); }
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { throw unsupported(); }
	public void setString(String parameterName, String x) throws SQLException { throw unsupported(); }
	public void setBytes(String parameterName, byte[] x) throws SQLException { throw unsupported(); }
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { throw unsupported(); }
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void setObject(String parameterName, Object x) throws SQLException { throw unsupported(); }
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { throw unsupported(); }
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { throw unsupported(); }
	public RowId getRowId(int parameterIndex) throws SQLException { throw unsupported(); }
	public RowId getRowId(String parameterName) throws SQLException { throw unsupported(); }
	public void setRowId(String parameterName, RowId x) throws SQLException { throw unsupported(); }
	public void setNString(String parameterName, String x) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(String parameterName, Reader reader) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setNClob(String parameterName, Reader reader) throws SQLException { throw unsupported(); }
	public void setNClob(String parameterName, NClob x) throws SQLException { throw unsupported(); }
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setClob(String parameterName, Reader reader) throws SQLException { throw unsupported(); }
	public void setClob(String parameterName, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setClob(String parameterName, Clob x) throws SQLException { throw unsupported(); }
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException { throw unsupported(); }
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
	public void setBlob(String parameterName, Blob x) throws SQLException { throw unsupported(); }
	public NClob getNClob(String parameterName) throws SQLException { throw unsupported(); }
	public NClob getNClob(int parameterIndex) throws SQLException { throw unsupported(); }
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(String parameterName) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw unsupported(); }
	public String getNString(String parameterName) throws SQLException { throw unsupported(); }
	public String getNString(int parameterIndex) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(int parameterIndex) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(String parameterName) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(String parameterName) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(int parameterIndex) throws SQLException { throw unsupported(); }
	/**
	 * URL, array, Calendar-based, byte, stream, LOB, XML, ref and typed setObject setters are
	 * refused for positional parameters too.
	 */
	public void setURL(int parameterIndex, URL x) throws SQLException { throw unsupported(); }
	public void setArray(int parameterIndex, Array x) throws SQLException { throw unsupported(); }
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { throw unsupported(); }
	public void setTime(int parameterIndex, Time x) throws SQLException { throw unsupported(); }
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { throw unsupported(); }
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { throw unsupported(); }
	public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw unsupported(); }
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported(); }
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { throw unsupported(); }
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setRowId(int parameterIndex, RowId x) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setNClob(int parameterIndex, NClob x) throws SQLException { throw unsupported(); }
	public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
	public void setClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setClob(int parameterIndex, Clob x) throws SQLException { throw unsupported(); }
	public void setBlob(int parameterIndex, Blob x) throws SQLException { throw unsupported(); }
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw unsupported(); }
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw unsupported(); }
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void setRef(int parameterIndex, Ref x) throws SQLException { throw unsupported(); }
	/**
	 * Parameter metadata is not available.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
	/**
	 * The key flag is ignored. getGeneratedKeys reports on the last INSERT whatever flag was
	 * passed.
	 */
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { return execute(sql); }
	/**
	 * Choosing key columns by index or by name is refused.
	 */
	public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
	public boolean execute(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
	/**
	 * A running query cannot be cancelled.
	 */
	public void cancel() throws SQLException { throw unsupported(); }
	/**
	 * Like execute, this ignores the key flag.
	 */
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { return executeUpdate(sql); }
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
	public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
	/**
	 * Field size limits, escape processing, cursor names, multiple open results, fetch direction,
	 * pooling and close-on-completion are all refused.
	 */
	public int getMaxFieldSize() throws SQLException { throw unsupported(); }
	public void setMaxFieldSize(int max) throws SQLException { throw unsupported(); }
	public void setEscapeProcessing(boolean enable) throws SQLException { throw unsupported(); }
	public void setCursorName(String name) throws SQLException { throw unsupported(); }
	public boolean getMoreResults(int current) throws SQLException { throw unsupported(); }
	public void setFetchDirection(int direction) throws SQLException { throw unsupported(); }
	public void setPoolable(boolean poolable) throws SQLException { throw unsupported(); }
	public boolean isPoolable() throws SQLException { throw unsupported(); }
	public void closeOnCompletion() throws SQLException { throw unsupported(); }
	public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
}
