package LorbeRo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * The statement of a BaseConnection: Statement, PreparedStatement (with '?' parameters, set by
 * index) and CallableStatement in one. A query runs through IdentifierUtil and QueryExecutor;
 * maxRows caps the rows read.
 */
public class BaseStatement implements CallableStatement {
	final BaseConnection connection;
	final String sql;
	private final ArrayList<Object> parameters = new ArrayList<Object>();
	private ResultSet resultSet;
	private int maxRows;
	private boolean closed;

	BaseStatement(BaseConnection connection, String sql) {
		this.connection = connection;
		this.sql = sql;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		if (closed) throw new SQLException("The statement is closed.");
		try {
			IdentifierUtil script = IdentifierUtil.parse(sql);
			if (maxRows > 0 && script.getSelectStatement() != null && (script.getSelectStatement().limit < 0 || script.getSelectStatement().limit > maxRows))
				script.getSelectStatement().limit = maxRows;
			QueryExecutor executor = new QueryExecutor(connection.getInternalConnection());
			executor.setParameters(parameters);
			return resultSet = (ResultSet) executor.execute(script);
		} catch (Exception e) {
			throw BaseConnection.wrap(e);
		}
	}

	public ResultSet executeQuery() throws SQLException { return executeQuery(sql); }
	public boolean execute(String sql) throws SQLException { executeQuery(sql); return true; }
	public boolean execute() throws SQLException { return execute(sql); }
	public void close() throws SQLException { if (resultSet != null) resultSet.close(); closed = true; }
	public boolean isClosed() { return closed; }
	public Connection getConnection() { return connection; }
	public ResultSet getResultSet() { return resultSet; }
	public int getUpdateCount() { return -1; }
	public boolean getMoreResults() { resultSet = null; return false; }
	public int getMaxRows() { return maxRows; }
	public void setMaxRows(int max) { maxRows = max; }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }

	private void set(int index, Object value) throws SQLException {
		if (index < 1) throw new SQLException("Parameter index " + index + " is out of range.");
		while (parameters.size() < index) parameters.add(null);
		parameters.set(index - 1, value);
	}

	public void setString(int i, String v) throws SQLException { set(i, v); }
	public void setInt(int i, int v) throws SQLException { set(i, v); }
	public void setLong(int i, long v) throws SQLException { set(i, v); }
	public void setBoolean(int i, boolean v) throws SQLException { set(i, v); }
	public void setDouble(int i, double v) throws SQLException { set(i, v); }
	public void setBigDecimal(int i, BigDecimal v) throws SQLException { set(i, v == null ? null : v.toPlainString()); }
	public void setObject(int i, Object v) throws SQLException { set(i, v); }
	public void setNull(int i, int type) throws SQLException { set(i, null); }
	public void clearParameters() { parameters.clear(); }
	public ResultSetMetaData getMetaData() throws SQLException { return resultSet == null ? null : resultSet.getMetaData(); }

	public int getResultSetType() { return ResultSet.TYPE_FORWARD_ONLY; }
	public int getResultSetConcurrency() { return ResultSet.CONCUR_READ_ONLY; }
	public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public int getFetchSize() { return 0; }
	public void setFetchSize(int rows) { }
	public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
	public void setFetchDirection(int d) { }
	public int getQueryTimeout() { return 0; }
	public void setQueryTimeout(int seconds) { }
	public void setEscapeProcessing(boolean b) { }
	public void setPoolable(boolean b) { }
	public boolean isPoolable() { return false; }
	public void closeOnCompletion() { }
	public boolean isCloseOnCompletion() { return false; }
	public <T> T unwrap(Class<T> c) throws SQLException { if (c.isInstance(this)) return c.cast(this); throw new SQLException("Not a wrapper for " + c); }
	public boolean isWrapperFor(Class<?> c) { return c.isInstance(this); }

	// updates, batches, out parameters and other parameter types are not supported
	public <T> T getObject(String a0, Class<T> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public <T> T getObject(int a0, Class<T> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(String a0, Map a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(int a0, Map a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public String getNString(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public String getNString(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public String getString(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getString"); }
	public String getString(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getString"); }
	public boolean execute(String a0, String[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public boolean execute(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public boolean execute(String a0, int[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
	public boolean getBoolean(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBoolean"); }
	public boolean getBoolean(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBoolean"); }
	public boolean getMoreResults(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getMoreResults"); }
	public boolean wasNull() throws SQLException { throw new SQLFeatureNotSupportedException("wasNull"); }
	public byte getByte(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
	public byte getByte(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
	public byte[] getBytes(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
	public byte[] getBytes(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
	public double getDouble(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getDouble"); }
	public double getDouble(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getDouble"); }
	public float getFloat(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
	public float getFloat(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
	public int executeUpdate() throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(String a0, String[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int executeUpdate(String a0, int[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
	public int getInt(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getInt"); }
	public int getInt(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getInt"); }
	public int getMaxFieldSize() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxFieldSize"); }
	public int[] executeBatch() throws SQLException { throw new SQLFeatureNotSupportedException("executeBatch"); }
	public Reader getCharacterStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
	public Reader getCharacterStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
	public Reader getNCharacterStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public Reader getNCharacterStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public BigDecimal getBigDecimal(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public BigDecimal getBigDecimal(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public BigDecimal getBigDecimal(int a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public java.net.URL getURL(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	public java.net.URL getURL(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	public Array getArray(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	public Array getArray(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	public Blob getBlob(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
	public Blob getBlob(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
	public Clob getClob(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
	public Clob getClob(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
	public Date getDate(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public Date getDate(String a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public Date getDate(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public Date getDate(int a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public NClob getNClob(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public NClob getNClob(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getParameterMetaData"); }
	public Ref getRef(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public Ref getRef(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public ResultSet getGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException("getGeneratedKeys"); }
	public RowId getRowId(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public RowId getRowId(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public SQLXML getSQLXML(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public SQLXML getSQLXML(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public Time getTime(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Time getTime(String a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Time getTime(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Time getTime(int a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Timestamp getTimestamp(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public Timestamp getTimestamp(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public long getLong(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getLong"); }
	public long getLong(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getLong"); }
	public short getShort(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
	public short getShort(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
	public void addBatch() throws SQLException { throw new SQLFeatureNotSupportedException("addBatch"); }
	public void addBatch(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("addBatch"); }
	public void cancel() throws SQLException { throw new SQLFeatureNotSupportedException("cancel"); }
	public void clearBatch() throws SQLException { throw new SQLFeatureNotSupportedException("clearBatch"); }
	public void registerOutParameter(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(String a0, int a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(String a0, int a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(int a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(int a0, int a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(int a0, int a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void setArray(int a0, Array a1) throws SQLException { throw new SQLFeatureNotSupportedException("setArray"); }
	public void setAsciiStream(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(String a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(int a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(int a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(int a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setBigDecimal(String a0, BigDecimal a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBigDecimal"); }
	public void setBinaryStream(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(String a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(int a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(int a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(int a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBlob(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(String a0, Blob a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(int a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(int a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(int a0, Blob a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBoolean(String a0, boolean a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBoolean"); }
	public void setByte(String a0, byte a1) throws SQLException { throw new SQLFeatureNotSupportedException("setByte"); }
	public void setByte(int a0, byte a1) throws SQLException { throw new SQLFeatureNotSupportedException("setByte"); }
	public void setBytes(String a0, byte[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBytes"); }
	public void setBytes(int a0, byte[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBytes"); }
	public void setCharacterStream(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(String a0, Reader a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(int a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(int a0, Reader a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setClob(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(String a0, Clob a1) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(int a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(int a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(int a0, Clob a1) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setCursorName(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("setCursorName"); }
	public void setDate(String a0, Date a1) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
	public void setDate(String a0, Date a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
	public void setDate(int a0, Date a1) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
	public void setDate(int a0, Date a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
	public void setDouble(String a0, double a1) throws SQLException { throw new SQLFeatureNotSupportedException("setDouble"); }
	public void setFloat(String a0, float a1) throws SQLException { throw new SQLFeatureNotSupportedException("setFloat"); }
	public void setFloat(int a0, float a1) throws SQLException { throw new SQLFeatureNotSupportedException("setFloat"); }
	public void setInt(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("setInt"); }
	public void setLong(String a0, long a1) throws SQLException { throw new SQLFeatureNotSupportedException("setLong"); }
	public void setMaxFieldSize(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("setMaxFieldSize"); }
	public void setNCharacterStream(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNCharacterStream(int a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNClob(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(String a0, NClob a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(int a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(int a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(int a0, NClob a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNString(String a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNString"); }
	public void setNString(int a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNString"); }
	public void setNull(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNull"); }
	public void setNull(String a0, int a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNull"); }
	public void setNull(int a0, int a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNull"); }
	public void setObject(String a0, Object a1) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
	public void setObject(String a0, Object a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
	public void setObject(String a0, Object a1, int a2, int a3) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
	public void setObject(int a0, Object a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
	public void setObject(int a0, Object a1, int a2, int a3) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
	public void setRef(int a0, Ref a1) throws SQLException { throw new SQLFeatureNotSupportedException("setRef"); }
	public void setRowId(String a0, RowId a1) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
	public void setRowId(int a0, RowId a1) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
	public void setSQLXML(String a0, SQLXML a1) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
	public void setSQLXML(int a0, SQLXML a1) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
	public void setShort(String a0, short a1) throws SQLException { throw new SQLFeatureNotSupportedException("setShort"); }
	public void setShort(int a0, short a1) throws SQLException { throw new SQLFeatureNotSupportedException("setShort"); }
	public void setString(String a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("setString"); }
	public void setTime(String a0, Time a1) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
	public void setTime(String a0, Time a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
	public void setTime(int a0, Time a1) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
	public void setTime(int a0, Time a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
	public void setTimestamp(String a0, Timestamp a1) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
	public void setTimestamp(String a0, Timestamp a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
	public void setTimestamp(int a0, Timestamp a1) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
	public void setTimestamp(int a0, Timestamp a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
	public void setURL(String a0, java.net.URL a1) throws SQLException { throw new SQLFeatureNotSupportedException("setURL"); }
	public void setURL(int a0, java.net.URL a1) throws SQLException { throw new SQLFeatureNotSupportedException("setURL"); }
	public void setUnicodeStream(int a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setUnicodeStream"); }
}
