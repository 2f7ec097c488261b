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
	final BaseConnection owner;
	final String sql;
	final IdentifierUtil parsed;
	final Map<Integer, Object> values = new TreeMap<Integer, Object>();
	ResultSet result;
	int maxRows;
	boolean closed;
	int updateCount = -1;
	/** The table and the rows (as the service gave them back) of the last INSERT. */
	String insertedTable;
	java.util.List<Item> inserted = new java.util.ArrayList<Item>();
	/** The batch: statements (addBatch(sql)) or sets of ? values (addBatch()). */
	final java.util.List<String> batchSql = new java.util.ArrayList<String>();
	final java.util.List<Object[]> batchSets = new java.util.ArrayList<Object[]>();

	SqlStatement(BaseConnection owner, String sql) throws SQLException {
		this.owner = owner;
		this.sql = sql;
		this.parsed = sql == null ? null : parse(sql);
	}

	static IdentifierUtil parse(String sql) throws SQLException {
		try { return IdentifierUtil.parse(sql); } catch (RsbException e) { throw new ODataException(e.getMessage()); }
	}

	static SQLException unsupported() {
		return new SQLFeatureNotSupportedException("Not supported by this statement.");
	}

	void checkOpen() throws SQLException {
		if (closed) throw new ODataException("The statement is closed.");
	}

	/** Runs a SELECT or a procedure call; its ? values are the ones set, each one needed. */
	ResultSet run(IdentifierUtil script) throws SQLException {
		bindAll(script);
		updateCount = -1;
		if (maxRows > 0 && (script.limit < 0 || script.limit > maxRows)) script.limit = maxRows;
		ODataConnection conn = owner.getInternalConnection();
		ActiveScript rows;
		try {
			rows = new QueryExecutor(conn).execute(script);
		} catch (RsbException e) {
			throw new ODataException(e.getMessage());
		}
		result = script.procedure != null ? (ResultSet) rows : conn.getTableResultSet();
		if (result == null) throw new ODataException("The query gave no result set.");
		return result;
	}

	/** Runs an INSERT, UPDATE or DELETE (refused when the connection is Readonly); the count of rows changed. */
	int update(IdentifierUtil script) throws SQLException {
		if (!IdentifierUtil.WRITES.contains(script.kind)) throw new ODataException("The statement is not an INSERT, UPDATE or DELETE.");
		ODataConnection conn = writable(script.kind);
		bindAll(script);
		result = null;
		try {
			updateCount = new QueryExecutor(conn).executeUpdate(script);
		} catch (Exception e) {
			throw new ODataException(e.getMessage());
		}
		insertedTable = script.kind.equals("INSERT") ? script.getSelectStatement().tableName : null;
		inserted = insertedTable == null ? new java.util.ArrayList<Item>() : conn.getLastResultList();
		return updateCount;
	}

	/** The connection, unless it is Readonly, which refuses the write. */
	ODataConnection writable(String kind) throws SQLException {
		ODataConnection conn = owner.getInternalConnection();
		if (StringUtils.parseBoolean(conn.getProperty("readonly"), false)) throw new ODataException("The connection is read-only: " + kind + " is refused.");
		return conn;
	}

	/** Binds the ? values set, each one needed. */
	void bindAll(IdentifierUtil script) throws SQLException {
		script.setParameters(args(script));
	}

	Object[] args(IdentifierUtil script) throws SQLException {
		checkOpen();
		Object[] args = new Object[script.parameterCount];
		for (int i = 0; i < args.length; i++) {
			if (!values.containsKey(i + 1)) throw new ODataException("No value was given for parameter " + (i + 1) + ".");
			args[i] = values.get(i + 1);
		}
		return args;
	}

	public ResultSet executeQuery(String sql) throws SQLException { return run(parse(sql)); }
	public boolean execute(String sql) throws SQLException { return execute(parse(sql)); }
	public ResultSet executeQuery() throws SQLException { return run(parsed); }
	public boolean execute() throws SQLException { return execute(parsed); }
	boolean execute(IdentifierUtil script) throws SQLException {
		if (IdentifierUtil.WRITES.contains(script.kind)) { update(script); return false; }
		run(script);
		return true;
	}
	public int executeUpdate(String sql) throws SQLException { return update(parse(sql)); }
	public void addBatch(String sql) throws SQLException { checkOpen(); batchSql.add(sql); }
	public void addBatch() throws SQLException { batchSets.add(args(parsed)); }
	public void clearBatch() { batchSql.clear(); batchSets.clear(); }
	/** Runs the batch: the value sets of an INSERT go to the service in one $batch; others one by one. */
	public int[] executeBatch() throws SQLException {
		try {
			if (!batchSets.isEmpty() && parsed.kind.equals("INSERT")) {
				try {
					return new QueryExecutor(writable("INSERT")).batchInsert(parsed, batchSets);
				} catch (SQLException e) {
					throw e;
				} catch (Exception e) {
					throw new ODataException(e.getMessage());
				}
			}
			int[] counts = new int[batchSql.size() + batchSets.size()];
			for (int i = 0; i < batchSql.size(); i++) counts[i] = update(parse(batchSql.get(i)));
			for (int i = 0; i < batchSets.size(); i++) {
				for (int j = 0; j < batchSets.get(i).length; j++) values.put(j + 1, batchSets.get(i)[j]);
				counts[batchSql.size() + i] = update(parsed);
			}
			return counts;
		} finally {
			clearBatch();
		}
	}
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
	public boolean getMoreResults() { result = null; return false; }
	public int getMaxRows() { return maxRows; }
	public void setMaxRows(int max) throws SQLException { if (max < 0) throw new ODataException("maxRows must not be negative."); maxRows = max; }
	public void close() { closed = true; }
	public boolean isClosed() { return closed; }
	public Connection getConnection() { return owner; }
	public void clearParameters() { values.clear(); }
	void bind(int index, Object value) throws SQLException {
		checkOpen();
		if (index < 1 || index > parsed.parameterCount) throw new ODataException("Parameter index out of range: " + index + ".");
		values.put(index, value);
	}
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
	public void setNull(int i, int sqlType) throws SQLException { bind(i, null); }
	public void setDate(int i, Date x) throws SQLException { bind(i, x == null ? null : x.toString()); }
	public void setTimestamp(int i, Timestamp x) throws SQLException { bind(i, x == null ? null : x.toString()); }
	public ResultSetMetaData getMetaData() throws SQLException { return result == null ? null : result.getMetaData(); }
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
	public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw unsupported(); }
	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
	public boolean getBoolean(int a0) throws SQLException { throw unsupported(); }
	public boolean getBoolean(String a0) throws SQLException { throw unsupported(); }
	public byte getByte(String a0) throws SQLException { throw unsupported(); }
	public byte getByte(int a0) throws SQLException { throw unsupported(); }
	public short getShort(int a0) throws SQLException { throw unsupported(); }
	public short getShort(String a0) throws SQLException { throw unsupported(); }
	public int getInt(int a0) throws SQLException { throw unsupported(); }
	public int getInt(String a0) throws SQLException { throw unsupported(); }
	public long getLong(String a0) throws SQLException { throw unsupported(); }
	public long getLong(int a0) throws SQLException { throw unsupported(); }
	public float getFloat(String a0) throws SQLException { throw unsupported(); }
	public float getFloat(int a0) throws SQLException { throw unsupported(); }
	public double getDouble(int a0) throws SQLException { throw unsupported(); }
	public double getDouble(String a0) throws SQLException { throw unsupported(); }
	public byte[] getBytes(int a0) throws SQLException { throw unsupported(); }
	public byte[] getBytes(String a0) throws SQLException { throw unsupported(); }
	public void setBoolean(String a0, boolean a1) throws SQLException { throw unsupported(); }
	public void setByte(String a0, byte a1) throws SQLException { throw unsupported(); }
	public void setShort(String a0, short a1) throws SQLException { throw unsupported(); }
	public void setInt(String a0, int a1) throws SQLException { throw unsupported(); }
	public void setLong(String a0, long a1) throws SQLException { throw unsupported(); }
	public void setFloat(String a0, float a1) throws SQLException { throw unsupported(); }
	public void setDouble(String a0, double a1) throws SQLException { throw unsupported(); }
	public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException { throw unsupported(); }
	public <T> T getObject(int a0, Class<T> a1) throws SQLException { throw unsupported(); }
	public <T> T getObject(String a0, Class<T> a1) throws SQLException { throw unsupported(); }
	public Object getObject(int a0) throws SQLException { throw unsupported(); }
	public Object getObject(String a0) throws SQLException { throw unsupported(); }
	public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException { throw unsupported(); }
	public Ref getRef(int a0) throws SQLException { throw unsupported(); }
	public Ref getRef(String a0) throws SQLException { throw unsupported(); }
	public Array getArray(int a0) throws SQLException { throw unsupported(); }
	public Array getArray(String a0) throws SQLException { throw unsupported(); }
	public void setURL(String a0, URL a1) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String a0) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int a0) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException { throw unsupported(); }
	public String getString(int a0) throws SQLException { throw unsupported(); }
	public String getString(String a0) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int a0) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int a0, int a1) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(String a0) throws SQLException { throw unsupported(); }
	public Time getTime(String a0, Calendar a1) throws SQLException { throw unsupported(); }
	public Time getTime(int a0, Calendar a1) throws SQLException { throw unsupported(); }
	public Time getTime(String a0) throws SQLException { throw unsupported(); }
	public Time getTime(int a0) throws SQLException { throw unsupported(); }
	public void setTime(String a0, Time a1, Calendar a2) throws SQLException { throw unsupported(); }
	public void setTime(String a0, Time a1) throws SQLException { throw unsupported(); }
	public void setDate(String a0, Date a1) throws SQLException { throw unsupported(); }
	public void setDate(String a0, Date a1, Calendar a2) throws SQLException { throw unsupported(); }
	public Date getDate(int a0) throws SQLException { throw unsupported(); }
	public Date getDate(String a0) throws SQLException { throw unsupported(); }
	public Date getDate(String a0, Calendar a1) throws SQLException { throw unsupported(); }
	public Date getDate(int a0, Calendar a1) throws SQLException { throw unsupported(); }
	public URL getURL(int a0) throws SQLException { throw unsupported(); }
	public URL getURL(String a0) throws SQLException { throw unsupported(); }
	public void registerOutParameter(int a0, int a1, int a2) throws SQLException { throw unsupported(); }
	public void registerOutParameter(String a0, int a1, String a2) throws SQLException { throw unsupported(); }
	public void registerOutParameter(String a0, int a1, int a2) throws SQLException { throw unsupported(); }
	public void registerOutParameter(String a0, int a1) throws SQLException { throw unsupported(); }
	public void registerOutParameter(int a0, int a1, String a2) throws SQLException { throw unsupported(); }
	public void registerOutParameter(int a0, int a1) throws SQLException { throw unsupported(); }
	public boolean wasNull() throws SQLException { throw unsupported(); }
	public Blob getBlob(String a0) throws SQLException { throw unsupported(); }
	public Blob getBlob(int a0) throws SQLException { throw unsupported(); }
	public Clob getClob(int a0) throws SQLException { throw unsupported(); }
	public Clob getClob(String a0) throws SQLException { throw unsupported(); }
	public void setNull(String a0, int a1, String a2) throws SQLException { throw unsupported(); }
	public void setNull(String a0, int a1) throws SQLException { throw unsupported(); }
	public void setBigDecimal(String a0, BigDecimal a1) throws SQLException { throw unsupported(); }
	public void setString(String a0, String a1) throws SQLException { throw unsupported(); }
	public void setBytes(String a0, byte[] a1) throws SQLException { throw unsupported(); }
	public void setTimestamp(String a0, Timestamp a1, Calendar a2) throws SQLException { throw unsupported(); }
	public void setTimestamp(String a0, Timestamp a1) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void setObject(String a0, Object a1) throws SQLException { throw unsupported(); }
	public void setObject(String a0, Object a1, int a2) throws SQLException { throw unsupported(); }
	public void setObject(String a0, Object a1, int a2, int a3) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String a0, Reader a1, int a2) throws SQLException { throw unsupported(); }
	public RowId getRowId(int a0) throws SQLException { throw unsupported(); }
	public RowId getRowId(String a0) throws SQLException { throw unsupported(); }
	public void setRowId(String a0, RowId a1) throws SQLException { throw unsupported(); }
	public void setNString(String a0, String a1) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void setNClob(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public void setNClob(String a0, NClob a1) throws SQLException { throw unsupported(); }
	public void setNClob(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void setClob(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public void setClob(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void setClob(String a0, Clob a1) throws SQLException { throw unsupported(); }
	public void setBlob(String a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void setBlob(String a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void setBlob(String a0, Blob a1) throws SQLException { throw unsupported(); }
	public NClob getNClob(String a0) throws SQLException { throw unsupported(); }
	public NClob getNClob(int a0) throws SQLException { throw unsupported(); }
	public void setSQLXML(String a0, SQLXML a1) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(String a0) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(int a0) throws SQLException { throw unsupported(); }
	public String getNString(String a0) throws SQLException { throw unsupported(); }
	public String getNString(int a0) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(int a0) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(String a0) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(String a0) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(int a0) throws SQLException { throw unsupported(); }
	public void setURL(int a0, URL a1) throws SQLException { throw unsupported(); }
	public void setArray(int a0, Array a1) throws SQLException { throw unsupported(); }
	public void setTime(int a0, Time a1, Calendar a2) throws SQLException { throw unsupported(); }
	public void setTime(int a0, Time a1) throws SQLException { throw unsupported(); }
	public void setDate(int a0, Date a1, Calendar a2) throws SQLException { throw unsupported(); }
	public void setNull(int a0, int a1, String a2) throws SQLException { throw unsupported(); }
	public void setBytes(int a0, byte[] a1) throws SQLException { throw unsupported(); }
	public void setTimestamp(int a0, Timestamp a1, Calendar a2) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void setObject(int a0, Object a1, int a2) throws SQLException { throw unsupported(); }
	public void setObject(int a0, Object a1, int a2, int a3) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int a0, Reader a1, int a2) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void setRowId(int a0, RowId a1) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void setNClob(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void setNClob(int a0, NClob a1) throws SQLException { throw unsupported(); }
	public void setNClob(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void setClob(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void setClob(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void setClob(int a0, Clob a1) throws SQLException { throw unsupported(); }
	public void setBlob(int a0, Blob a1) throws SQLException { throw unsupported(); }
	public void setBlob(int a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void setBlob(int a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void setSQLXML(int a0, SQLXML a1) throws SQLException { throw unsupported(); }
	public void setUnicodeStream(int a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void setRef(int a0, Ref a1) throws SQLException { throw unsupported(); }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
	public boolean execute(String a0, int a1) throws SQLException { return execute(a0); }
	public boolean execute(String a0, int[] a1) throws SQLException { throw unsupported(); }
	public boolean execute(String a0, String[] a1) throws SQLException { throw unsupported(); }
	public void cancel() throws SQLException { throw unsupported(); }
	public int executeUpdate(String a0, int a1) throws SQLException { return executeUpdate(a0); }
	public int executeUpdate(String a0, int[] a1) throws SQLException { throw unsupported(); }
	public int executeUpdate(String a0, String[] a1) throws SQLException { throw unsupported(); }
	public int getMaxFieldSize() throws SQLException { throw unsupported(); }
	public void setMaxFieldSize(int a0) throws SQLException { throw unsupported(); }
	public void setEscapeProcessing(boolean a0) throws SQLException { throw unsupported(); }
	public void setCursorName(String a0) throws SQLException { throw unsupported(); }
	public boolean getMoreResults(int a0) throws SQLException { throw unsupported(); }
	public void setFetchDirection(int a0) throws SQLException { throw unsupported(); }
	public void setPoolable(boolean a0) throws SQLException { throw unsupported(); }
	public boolean isPoolable() throws SQLException { throw unsupported(); }
	public void closeOnCompletion() throws SQLException { throw unsupported(); }
	public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
}
