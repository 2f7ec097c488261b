package LorbeRo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.*;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A statement outcome that carries rows, read through java.sql.ResultSet: the rows of the current
 * page, the column metadata (filtered) and the position in the page. Values are the rows' strings.
 */
abstract class CursorResultSet extends ActiveScript implements java.sql.ResultSet {
	protected List<Item> rowList;
	protected ResultSetMetadataWrapper filtered;
	protected ODataConnection connection;
	protected boolean flag;
	protected int position = -1;
	protected int rowsRead;
	private boolean closed;
	private boolean wasNull;

	protected void initialize() throws Exception {
		position = -1;
		rowsRead = 0;
	}

	public boolean next() throws SQLException {
		try {
			return moveNext();
		} catch (Exception ex) {
			throw new ResultSetException(ex.getMessage());
		}
	}

	public void close() { super.close(); closed = true; }
	public boolean isClosed() { return closed; }
	public boolean wasNull() { return wasNull; }

	/** The column names; without column metadata, the names of the first row. */
	String[] names() {
		if (filtered.names.length == 0 && rowList != null && !rowList.isEmpty()) filtered.names = rowList.get(0).getNames();
		return filtered.names;
	}

	public ResultSetMetaData getMetaData() { names(); return filtered; }

	public int findColumn(String name) throws SQLException {
		String[] n = names();
		for (int i = 0; i < n.length; i++) if (n[i].equalsIgnoreCase(name)) return i + 1;
		throw new ResultSetException("Column [" + name + "] is not in the result set.");
	}

	public String getString(String name) throws SQLException {
		if (closed || rowList == null || position < 0 || position >= rowList.size()) throw new ResultSetException("The result set has no current row.");
		String v = rowList.get(position).getValue(names()[findColumn(name) - 1]);
		wasNull = v == null;
		return v;
	}

	public String getString(int i) throws SQLException {
		String[] n = names();
		if (i < 1 || i > n.length) throw new ResultSetException("Column index " + i + " is out of range.");
		return getString(n[i - 1]);
	}

	private static BigDecimal number(String v) throws SQLException {
		try {
			return v == null ? BigDecimal.ZERO : new BigDecimal(v.trim());
		} catch (NumberFormatException e) {
			throw new ResultSetException("The value [" + v + "] is not a number.");
		}
	}

	public Object getObject(int i) throws SQLException { return getString(i); }
	public Object getObject(String name) throws SQLException { return getString(name); }
	public BigDecimal getBigDecimal(int i) throws SQLException { String v = getString(i); return v == null ? null : number(v); }
	public BigDecimal getBigDecimal(String n) throws SQLException { return getBigDecimal(findColumn(n)); }
	public int getInt(int i) throws SQLException { return number(getString(i)).intValue(); }
	public int getInt(String n) throws SQLException { return getInt(findColumn(n)); }
	public long getLong(int i) throws SQLException { return number(getString(i)).longValue(); }
	public long getLong(String n) throws SQLException { return getLong(findColumn(n)); }
	public short getShort(int i) throws SQLException { return number(getString(i)).shortValue(); }
	public short getShort(String n) throws SQLException { return getShort(findColumn(n)); }
	public byte getByte(int i) throws SQLException { return number(getString(i)).byteValue(); }
	public byte getByte(String n) throws SQLException { return getByte(findColumn(n)); }
	public double getDouble(int i) throws SQLException { return number(getString(i)).doubleValue(); }
	public double getDouble(String n) throws SQLException { return getDouble(findColumn(n)); }
	public float getFloat(int i) throws SQLException { return number(getString(i)).floatValue(); }
	public float getFloat(String n) throws SQLException { return getFloat(findColumn(n)); }
	public boolean getBoolean(int i) throws SQLException { String v = getString(i); return v != null && (v.equalsIgnoreCase("true") || v.equals("1")); }
	public boolean getBoolean(String n) throws SQLException { return getBoolean(findColumn(n)); }

	public int getRow() { return position + 1; }
	public boolean isBeforeFirst() { return position < 0 && rowList != null && !rowList.isEmpty(); }
	public boolean isFirst() { return position == 0 && rowsRead == 1; }
	public boolean isAfterLast() { return false; }
	public Statement getStatement() { return null; }
	public int getType() { return TYPE_FORWARD_ONLY; }
	public int getConcurrency() { return CONCUR_READ_ONLY; }
	public int getHoldability() { return CLOSE_CURSORS_AT_COMMIT; }
	public int getFetchSize() { return 0; }
	public void setFetchSize(int rows) { }
	public int getFetchDirection() { return FETCH_FORWARD; }
	public void setFetchDirection(int d) { }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
	public <T> T unwrap(Class<T> c) throws SQLException { if (c.isInstance(this)) return c.cast(this); throw new SQLException("Not a wrapper for " + c); }
	public boolean isWrapperFor(Class<?> c) { return c.isInstance(this); }

	// reading by other types, moving back and changing rows are not supported
	public <T> T getObject(String a0, Class<T> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public <T> T getObject(int a0, Class<T> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(String a0, Map a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(int a0, Map a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("getCursorName"); }
	public String getNString(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public String getNString(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public boolean absolute(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("absolute"); }
	public boolean first() throws SQLException { throw new SQLFeatureNotSupportedException("first"); }
	public boolean isLast() throws SQLException { throw new SQLFeatureNotSupportedException("isLast"); }
	public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException("last"); }
	public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException("previous"); }
	public boolean relative(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("relative"); }
	public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException("rowDeleted"); }
	public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException("rowInserted"); }
	public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException("rowUpdated"); }
	public byte[] getBytes(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
	public byte[] getBytes(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
	public InputStream getAsciiStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
	public InputStream getAsciiStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
	public InputStream getBinaryStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBinaryStream"); }
	public InputStream getBinaryStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBinaryStream"); }
	public InputStream getUnicodeStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
	public InputStream getUnicodeStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
	public Reader getCharacterStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
	public Reader getCharacterStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
	public Reader getNCharacterStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public Reader getNCharacterStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public BigDecimal getBigDecimal(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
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
	public Ref getRef(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public Ref getRef(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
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
	public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException("afterLast"); }
	public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException("beforeFirst"); }
	public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException("cancelRowUpdates"); }
	public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException("deleteRow"); }
	public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException("insertRow"); }
	public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToCurrentRow"); }
	public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToInsertRow"); }
	public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException("refreshRow"); }
	public void updateArray(String a0, Array a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
	public void updateArray(int a0, Array a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
	public void updateAsciiStream(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateBigDecimal(String a0, BigDecimal a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
	public void updateBigDecimal(int a0, BigDecimal a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
	public void updateBinaryStream(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBlob(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(String a0, Blob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int a0, Blob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBoolean(String a0, boolean a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
	public void updateBoolean(int a0, boolean a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
	public void updateByte(String a0, byte a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
	public void updateByte(int a0, byte a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
	public void updateBytes(String a0, byte[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
	public void updateBytes(int a0, byte[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
	public void updateCharacterStream(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateClob(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(String a0, Clob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int a0, Clob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateDate(String a0, Date a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
	public void updateDate(int a0, Date a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
	public void updateDouble(String a0, double a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
	public void updateDouble(int a0, double a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
	public void updateFloat(String a0, float a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
	public void updateFloat(int a0, float a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
	public void updateInt(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
	public void updateInt(int a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
	public void updateLong(String a0, long a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
	public void updateLong(int a0, long a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
	public void updateNCharacterStream(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(int a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNClob(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(String a0, NClob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int a0, NClob a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNString(String a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
	public void updateNString(int a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
	public void updateNull(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
	public void updateNull(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
	public void updateObject(String a0, Object a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(String a0, Object a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(int a0, Object a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(int a0, Object a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateRef(String a0, Ref a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
	public void updateRef(int a0, Ref a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
	public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException("updateRow"); }
	public void updateRowId(String a0, RowId a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
	public void updateRowId(int a0, RowId a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
	public void updateSQLXML(String a0, SQLXML a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
	public void updateSQLXML(int a0, SQLXML a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
	public void updateShort(String a0, short a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
	public void updateShort(int a0, short a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
	public void updateString(String a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
	public void updateString(int a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
	public void updateTime(String a0, Time a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
	public void updateTime(int a0, Time a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
	public void updateTimestamp(String a0, Timestamp a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
	public void updateTimestamp(int a0, Timestamp a1) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
}
