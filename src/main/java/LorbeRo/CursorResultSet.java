package LorbeRo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A forward-only, read-only ResultSet over rows; column i is named by the i-th column row of its
 * metadata. moveNext walks the rows; a subclass may fetch further pages.
 */
public class CursorResultSet extends ActiveScript implements ResultSet, RowCursor {
	protected List<Item> rowList;
	protected ResultSetMetadataWrapper filtered;
	protected ODataConnection connection;
	protected int position = -1;
	protected int rowsRead;
	protected boolean flag;
	private boolean lastNull;
	private boolean closed;

	public void initialize() {
		position = -1;
		rowsRead = 0;
	}

	public boolean moveNext() throws Exception {
		if (rowList == null || position >= rowList.size() - 1) return false;
		position++;
		rowsRead++;
		return true;
	}

	public boolean next() throws SQLException {
		try { return moveNext(); } catch (SQLException e) { throw e; } catch (Exception e) { throw new ResultSetException(e.getMessage()); }
	}

	/** The next row's values by column name, for the daemon, as MySQL writes them (booleans 1 and 0, yyyy-mm-dd hh:mm:ss); null after the last. */
	public Row nextRow() throws Exception {
		if (!moveNext()) return null;
		BasicRow row = new BasicRow();
		for (int i = 1; i <= filtered.getColumnCount(); i++) {
			Object v = getObject(i);
			row.put(filtered.getColumnName(i), v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v instanceof Timestamp ? v.toString().replaceFirst("\\.0$", "") : getString(i));
		}
		return row;
	}

	static Class<?> javaClass(int type) {
		switch (type) {
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return Integer.class;
		case Types.BIGINT: return Long.class;
		case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return Double.class;
		case Types.DECIMAL: case Types.NUMERIC: return BigDecimal.class;
		case Types.BIT: case Types.BOOLEAN: return Boolean.class;
		case Types.TIMESTAMP: return Timestamp.class;
		case Types.DATE: return Date.class;
		case Types.TIME: return Time.class;
		default: return String.class;
		}
	}

	static SQLException unsupported() {
		return new SQLFeatureNotSupportedException("Not supported by this result set.");
	}

	/** The text of a column of the current row; null for SQL NULL. */
	public String getString(int i) throws SQLException {
		if (closed) throw new ResultSetException("The result set is closed.");
		if (rowList == null || position < 0 || position >= rowList.size()) throw new ResultSetException("The result set has no current row.");
		String v = rowList.get(position).getValue(filtered.getColumnName(i));
		lastNull = v == null;
		return v;
	}

	public String getString(String label) throws SQLException { return getString(findColumn(label)); }

	public int findColumn(String label) throws SQLException {
		for (int i = 1; i <= filtered.getColumnCount(); i++) {
			if (filtered.getColumnName(i).equalsIgnoreCase(label)) return i;
		}
		throw new ResultSetException("Column not found: " + label + ".");
	}

	private <T> T convert(int i, Class<T> type) throws SQLException {
		String v = getString(i);
		if (v == null) return null;
		try {
			if (type == Integer.class) return type.cast(Integer.valueOf(v.trim()));
			if (type == Long.class) return type.cast(Long.valueOf(v.trim()));
			if (type == Double.class) return type.cast(Double.valueOf(v.trim()));
			if (type == BigDecimal.class) return type.cast(new BigDecimal(v.trim()));
			if (type == Boolean.class) return type.cast(Boolean.valueOf(v.trim().equals("1") || v.trim().equalsIgnoreCase("true")));
			// a date-time with an offset (Z, +01:00) is that instant
			if (type == Timestamp.class) return type.cast(v.trim().matches(".+T.+(Z|[+-]\\d\\d:\\d\\d)") ? Timestamp.from(java.time.OffsetDateTime.parse(v.trim()).toInstant()) : Timestamp.valueOf(v.trim().replace('T', ' ')));
			if (type == Date.class) return type.cast(Date.valueOf(v.trim().substring(0, 10)));
			if (type == Time.class) return type.cast(Time.valueOf(v.trim()));
			return type.cast(v);
		} catch (IllegalArgumentException | StringIndexOutOfBoundsException | java.time.DateTimeException e) {
			throw new ResultSetException("Cannot convert [" + v + "] of column " + filtered.getColumnName(i) + " to " + type.getSimpleName() + ".");
		}
	}

	public Object getObject(int i) throws SQLException { return convert(i, javaClass(filtered.getColumnType(i))); }
	public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }
	public <T> T getObject(int i, Class<T> type) throws SQLException { return convert(i, type); }
	public <T> T getObject(String label, Class<T> type) throws SQLException { return convert(findColumn(label), type); }
	public int getInt(int i) throws SQLException { Integer v = convert(i, Integer.class); return v == null ? 0 : v; }
	public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
	public long getLong(int i) throws SQLException { Long v = convert(i, Long.class); return v == null ? 0 : v; }
	public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
	public short getShort(int i) throws SQLException { return (short) getInt(i); }
	public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
	public byte getByte(int i) throws SQLException { return (byte) getInt(i); }
	public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
	public double getDouble(int i) throws SQLException { Double v = convert(i, Double.class); return v == null ? 0 : v; }
	public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
	public float getFloat(int i) throws SQLException { return (float) getDouble(i); }
	public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
	public boolean getBoolean(int i) throws SQLException { Boolean v = convert(i, Boolean.class); return v != null && v; }
	public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
	public BigDecimal getBigDecimal(int i) throws SQLException { return convert(i, BigDecimal.class); }
	public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
	public Timestamp getTimestamp(int i) throws SQLException { return convert(i, Timestamp.class); }
	public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }
	public Date getDate(int i) throws SQLException { return convert(i, Date.class); }
	public Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
	public Time getTime(int i) throws SQLException { return convert(i, Time.class); }
	public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
	public String getNString(int i) throws SQLException { return getString(i); }
	public String getNString(String label) throws SQLException { return getString(label); }
	public boolean wasNull() { return lastNull; }
	public ResultSetMetaData getMetaData() { return filtered; }
	public void close() { closed = true; super.close(); }
	public boolean isClosed() { return closed; }
	public int getRow() { return rowList != null && position >= 0 && position < rowList.size() ? rowsRead : 0; }
	public boolean isBeforeFirst() { return position < 0 && rowList != null && !rowList.isEmpty(); }
	public int getType() { return TYPE_FORWARD_ONLY; }
	public int getConcurrency() { return CONCUR_READ_ONLY; }
	public int getHoldability() { return CLOSE_CURSORS_AT_COMMIT; }
	public int getFetchDirection() { return FETCH_FORWARD; }
	public void setFetchDirection(int direction) throws SQLException { if (direction != FETCH_FORWARD) throw unsupported(); }
	public int getFetchSize() { return 0; }
	public void setFetchSize(int rows) { }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
	public Statement getStatement() { return null; }
	public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw unsupported(); }
	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
	public void updateBytes(int a0, byte[] a1) throws SQLException { throw unsupported(); }
	public void updateBytes(String a0, byte[] a1) throws SQLException { throw unsupported(); }
	public byte[] getBytes(String a0) throws SQLException { throw unsupported(); }
	public byte[] getBytes(int a0) throws SQLException { throw unsupported(); }
	public boolean last() throws SQLException { throw unsupported(); }
	public boolean first() throws SQLException { throw unsupported(); }
	public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException { throw unsupported(); }
	public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException { throw unsupported(); }
	public Ref getRef(String a0) throws SQLException { throw unsupported(); }
	public Ref getRef(int a0) throws SQLException { throw unsupported(); }
	public boolean previous() throws SQLException { throw unsupported(); }
	public Array getArray(int a0) throws SQLException { throw unsupported(); }
	public Array getArray(String a0) throws SQLException { throw unsupported(); }
	public boolean absolute(int a0) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int a0, int a1) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(String a0, int a1) throws SQLException { throw unsupported(); }
	public Time getTime(String a0, Calendar a1) throws SQLException { throw unsupported(); }
	public Time getTime(int a0, Calendar a1) throws SQLException { throw unsupported(); }
	public void updateTime(int a0, Time a1) throws SQLException { throw unsupported(); }
	public void updateTime(String a0, Time a1) throws SQLException { throw unsupported(); }
	public Date getDate(String a0, Calendar a1) throws SQLException { throw unsupported(); }
	public Date getDate(int a0, Calendar a1) throws SQLException { throw unsupported(); }
	public URL getURL(int a0) throws SQLException { throw unsupported(); }
	public URL getURL(String a0) throws SQLException { throw unsupported(); }
	public boolean relative(int a0) throws SQLException { throw unsupported(); }
	public InputStream getAsciiStream(String a0) throws SQLException { throw unsupported(); }
	public InputStream getAsciiStream(int a0) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(int a0) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(String a0) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(String a0) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(int a0) throws SQLException { throw unsupported(); }
	public String getCursorName() throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(int a0) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(String a0) throws SQLException { throw unsupported(); }
	public boolean isAfterLast() throws SQLException { throw unsupported(); }
	public boolean isFirst() throws SQLException { throw unsupported(); }
	public boolean isLast() throws SQLException { throw unsupported(); }
	public void beforeFirst() throws SQLException { throw unsupported(); }
	public void afterLast() throws SQLException { throw unsupported(); }
	public boolean rowUpdated() throws SQLException { throw unsupported(); }
	public boolean rowInserted() throws SQLException { throw unsupported(); }
	public boolean rowDeleted() throws SQLException { throw unsupported(); }
	public void updateNull(int a0) throws SQLException { throw unsupported(); }
	public void updateNull(String a0) throws SQLException { throw unsupported(); }
	public void updateBoolean(int a0, boolean a1) throws SQLException { throw unsupported(); }
	public void updateBoolean(String a0, boolean a1) throws SQLException { throw unsupported(); }
	public void updateByte(int a0, byte a1) throws SQLException { throw unsupported(); }
	public void updateByte(String a0, byte a1) throws SQLException { throw unsupported(); }
	public void updateShort(int a0, short a1) throws SQLException { throw unsupported(); }
	public void updateShort(String a0, short a1) throws SQLException { throw unsupported(); }
	public void updateInt(int a0, int a1) throws SQLException { throw unsupported(); }
	public void updateInt(String a0, int a1) throws SQLException { throw unsupported(); }
	public void updateLong(String a0, long a1) throws SQLException { throw unsupported(); }
	public void updateLong(int a0, long a1) throws SQLException { throw unsupported(); }
	public void updateFloat(int a0, float a1) throws SQLException { throw unsupported(); }
	public void updateFloat(String a0, float a1) throws SQLException { throw unsupported(); }
	public void updateDouble(int a0, double a1) throws SQLException { throw unsupported(); }
	public void updateDouble(String a0, double a1) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(String a0, BigDecimal a1) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(int a0, BigDecimal a1) throws SQLException { throw unsupported(); }
	public void updateString(String a0, String a1) throws SQLException { throw unsupported(); }
	public void updateString(int a0, String a1) throws SQLException { throw unsupported(); }
	public void updateDate(String a0, Date a1) throws SQLException { throw unsupported(); }
	public void updateDate(int a0, Date a1) throws SQLException { throw unsupported(); }
	public void updateTimestamp(String a0, Timestamp a1) throws SQLException { throw unsupported(); }
	public void updateTimestamp(int a0, Timestamp a1) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException { throw unsupported(); }
	public void updateObject(String a0, Object a1, int a2) throws SQLException { throw unsupported(); }
	public void updateObject(int a0, Object a1) throws SQLException { throw unsupported(); }
	public void updateObject(int a0, Object a1, int a2) throws SQLException { throw unsupported(); }
	public void updateObject(String a0, Object a1) throws SQLException { throw unsupported(); }
	public void insertRow() throws SQLException { throw unsupported(); }
	public void updateRow() throws SQLException { throw unsupported(); }
	public void deleteRow() throws SQLException { throw unsupported(); }
	public void refreshRow() throws SQLException { throw unsupported(); }
	public void cancelRowUpdates() throws SQLException { throw unsupported(); }
	public void moveToInsertRow() throws SQLException { throw unsupported(); }
	public void moveToCurrentRow() throws SQLException { throw unsupported(); }
	public Blob getBlob(String a0) throws SQLException { throw unsupported(); }
	public Blob getBlob(int a0) throws SQLException { throw unsupported(); }
	public Clob getClob(int a0) throws SQLException { throw unsupported(); }
	public Clob getClob(String a0) throws SQLException { throw unsupported(); }
	public void updateRef(int a0, Ref a1) throws SQLException { throw unsupported(); }
	public void updateRef(String a0, Ref a1) throws SQLException { throw unsupported(); }
	public void updateBlob(String a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateBlob(String a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateBlob(int a0, InputStream a1) throws SQLException { throw unsupported(); }
	public void updateBlob(int a0, InputStream a1, long a2) throws SQLException { throw unsupported(); }
	public void updateBlob(String a0, Blob a1) throws SQLException { throw unsupported(); }
	public void updateBlob(int a0, Blob a1) throws SQLException { throw unsupported(); }
	public void updateClob(String a0, Clob a1) throws SQLException { throw unsupported(); }
	public void updateClob(int a0, Clob a1) throws SQLException { throw unsupported(); }
	public void updateClob(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateClob(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateClob(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateClob(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateArray(int a0, Array a1) throws SQLException { throw unsupported(); }
	public void updateArray(String a0, Array a1) throws SQLException { throw unsupported(); }
	public RowId getRowId(String a0) throws SQLException { throw unsupported(); }
	public RowId getRowId(int a0) throws SQLException { throw unsupported(); }
	public void updateRowId(int a0, RowId a1) throws SQLException { throw unsupported(); }
	public void updateRowId(String a0, RowId a1) throws SQLException { throw unsupported(); }
	public void updateNString(String a0, String a1) throws SQLException { throw unsupported(); }
	public void updateNString(int a0, String a1) throws SQLException { throw unsupported(); }
	public void updateNClob(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateNClob(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateNClob(int a0, NClob a1) throws SQLException { throw unsupported(); }
	public void updateNClob(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateNClob(String a0, NClob a1) throws SQLException { throw unsupported(); }
	public void updateNClob(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public NClob getNClob(int a0) throws SQLException { throw unsupported(); }
	public NClob getNClob(String a0) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(String a0) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(int a0) throws SQLException { throw unsupported(); }
	public void updateSQLXML(String a0, SQLXML a1) throws SQLException { throw unsupported(); }
	public void updateSQLXML(int a0, SQLXML a1) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(int a0) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(String a0) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(int a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a0, Reader a1) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException { throw unsupported(); }
}
