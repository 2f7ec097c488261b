/*
 * Presents a list of Item rows as a JDBC ResultSet. moveNext advances an index into rowList, and
 * each reading getter fetches the current row's text by the column name that metadata gives for
 * the index. convert parses that text into the Java type the getter asks for, or into the type
 * javaClass picks from the column's SQL type. nextRow reuses the same getters to build a BasicRow.
 * Scrolling, updates, streams, LOBs and Calendar variants throw SQLFeatureNotSupportedException
 * through unsupported().
 */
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
	/**
	 * Rows in order, with position indexing into this list. When it is null, moveNext returns
	 * false and the getters report no current row.
	 */
	protected List<Item> rowList;
	protected ResultSetMetadataWrapper metadata;
	protected ODataConnection connection;
	/**
	 * -1 means before the first row; after a successful moveNext it is the index of the current
	 * row, from 0 to rowList.size() - 1.
	 */
	protected int position = -1;
	/**
	 * Counts successful moveNext calls since initialize. getRow reports this count rather than
	 * position + 1, so the row number keeps growing if rowList is replaced and position reset.
	 */
	protected int rowsRead;
	protected boolean countRows;
	/**
	 * Whether the last value read by getString was SQL NULL. Every typed getter reads through
	 * getString, so wasNull answers for whichever getter ran last.
	 */
	private boolean lastNull;
	/**
	 * Set only by close and checked only in getString, so the reading getters throw once the set
	 * is closed.
	 */
	private boolean closed;

	/**
	 * Puts the cursor back before the first row and restarts the row count without touching
	 * rowList; a following moveNext reads the list again from its start.
	 */
	public void initialize() {
		position = -1;
		rowsRead = 0;
	}

	/**
	 * Advances only while a later row exists. With three rows, calls move position from -1 to 0, 1
	 * and 2 and return true. The fourth call sees position 2 >= size - 1 and returns false,
	 * leaving position and rowsRead as they were.
	 */
	public boolean moveNext() throws Exception {
		if (rowList == null || position >= rowList.size() - 1) return false;
		position++;
		rowsRead++;
		return true;
	}

	/**
	 * An SQLException from moveNext passes through unchanged. Any other exception is rethrown as a
	 * ResultSetException built from its message alone.
	 */
	public boolean next() throws SQLException {
		try { return moveNext(); } catch (SQLException e) { throw e; } catch (Exception e) { throw new ResultSetException(e.getMessage()); }
	}

	/** The next row's values by column name, for the daemon, as MySQL writes them (booleans 1 and 0, yyyy-mm-dd hh:mm:ss); null after the last. */
	public Row nextRow() throws Exception {
		if (!moveNext()) return null;
		BasicRow row = new BasicRow();
		for (int i = 1; i <= metadata.getColumnCount(); i++) {
			// getObject converts the text by the column's SQL type, so a value that does not parse
			// as that type throws here. Other columns write getString's raw text, so a DECIMAL
			// stored as 1.50 stays 1.50 and SQL NULL is put as null.
			Object v = getObject(i);
			// Timestamp.toString ends whole-second values with .0, which is cut, so a value ending
			// 12:30:45.0 ends 12:30:45. A fraction such as .25 is kept, since the pattern matches
			// only a final .0. The text is in the JVM's default zone, even for values read with an
			// offset.
			row.put(metadata.getColumnName(i), v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v instanceof Timestamp ? v.toString().replaceFirst("\\.0$", "") : getString(i));
		}
		return row;
	}

	/**
	 * Maps a java.sql.Types code to the class getObject converts to; every code not listed, text
	 * types included, falls back to String. Date and Time are the java.sql classes, since the
	 * wildcard java.sql import is the only one supplying those names.
	 */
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

	/**
	 * Returns rather than throws, so callers write throw unsupported().
	 * SQLFeatureNotSupportedException is a subclass of SQLException that JDBC uses to mark an
	 * optional feature as absent.
	 */
	static SQLException unsupported() {
		return new SQLFeatureNotSupportedException("Not supported by this result set.");
	}

	/** The text of a column of the current row; null for SQL NULL. */
	public String getString(int i) throws SQLException {
		// The closed check comes first, so a closed set reports that rather than a missing row.
		if (closed) throw new ResultSetException("The result set is closed.");
		// Covers a null list, the before-first position -1 and an index past the end.
		if (rowList == null || position < 0 || position >= rowList.size()) throw new ResultSetException("The result set has no current row.");
		// Column indexes are 1-based as in JDBC and are turned into a name through metadata; the
		// Item is then looked up by that name.
		String v = rowList.get(position).getValue(metadata.getColumnName(i));
		// Updated only when the read succeeds, so a throw above leaves the previous wasNull answer
		// in place.
		lastNull = v == null;
		return v;
	}

	public String getString(String label) throws SQLException { return getString(findColumn(label)); }

	/**
	 * A linear, case-insensitive search from column 1, so when two names differ only in case the
	 * lower index wins. Every label-based getter pays this scan on each call.
	 */
	public int findColumn(String label) throws SQLException {
		for (int i = 1; i <= metadata.getColumnCount(); i++) {
			if (metadata.getColumnName(i).equalsIgnoreCase(label)) return i;
		}
		throw new ResultSetException("Column not found: " + label + ".");
	}

	/**
	 * Parses the current row's text into type after trimming it. SQL NULL yields null before any
	 * parsing, and the primitive getters turn that into 0 or false.
	 */
	private <T> T convert(int i, Class<T> type) throws SQLException {
		String v = getString(i);
		if (v == null) return null;
		try {
			// Integer.valueOf rejects a fraction, so 12.0 fails with NumberFormatException, an
			// IllegalArgumentException, and surfaces as the ResultSetException below.
			if (type == Integer.class) return type.cast(Integer.valueOf(v.trim()));
			if (type == Long.class) return type.cast(Long.valueOf(v.trim()));
			if (type == Double.class) return type.cast(Double.valueOf(v.trim()));
			if (type == BigDecimal.class) return type.cast(new BigDecimal(v.trim()));
			// Never throws: only 1, or true in any case, gives true, so 0, yes or any other word
			// gives false.
			if (type == Boolean.class) return type.cast(Boolean.valueOf(v.trim().equals("1") || v.trim().equalsIgnoreCase("true")));
			// a date-time with an offset (Z, +01:00) is that instant
			if (type == Timestamp.class) return type.cast(v.trim().matches(".+T.+(Z|[+-]\\d\\d:\\d\\d)") ? Timestamp.from(java.time.OffsetDateTime.parse(v.trim()).toInstant()) : Timestamp.valueOf(v.trim().replace('T', ' ')));
			// Keeps the first ten characters, so a date-time text yields just its date. Shorter
			// text throws StringIndexOutOfBoundsException, which the catch below reports.
			if (type == Date.class) return type.cast(Date.valueOf(v.trim().substring(0, 10)));
			// Time.valueOf accepts only hh:mm:ss, so a value with a fraction of a second fails.
			if (type == Time.class) return type.cast(Time.valueOf(v.trim()));
			// A String target gets the text unchanged.
			return type.cast(v);
		} catch (IllegalArgumentException | StringIndexOutOfBoundsException | java.time.DateTimeException e) {
			throw new ResultSetException("Cannot convert [" + v + "] of column " + metadata.getColumnName(i) + " to " + type.getSimpleName() + ".");
		}
	}

	/**
	 * The class comes from the column's declared SQL type, so an INTEGER column yields Integer and
	 * an unmapped type yields the text.
	 */
	public Object getObject(int i) throws SQLException { return convert(i, javaClass(metadata.getColumnType(i))); }
	public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }
	public <T> T getObject(int i, Class<T> type) throws SQLException { return convert(i, type); }
	public <T> T getObject(String label, Class<T> type) throws SQLException { return convert(findColumn(label), type); }
	/**
	 * The primitive getters return 0 for SQL NULL, as JDBC requires; wasNull tells that apart from
	 * a stored 0.
	 */
	public int getInt(int i) throws SQLException { Integer v = convert(i, Integer.class); return v == null ? 0 : v; }
	public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
	public long getLong(int i) throws SQLException { Long v = convert(i, Long.class); return v == null ? 0 : v; }
	public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
	/**
	 * Narrowing casts keep only the low bits and raise no error: 70000 becomes (short) 4464 and
	 * 300 becomes (byte) 44.
	 */
	public short getShort(int i) throws SQLException { return (short) getInt(i); }
	public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
	public byte getByte(int i) throws SQLException { return (byte) getInt(i); }
	public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
	public double getDouble(int i) throws SQLException { Double v = convert(i, Double.class); return v == null ? 0 : v; }
	public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
	/**
	 * Read as a double and narrowed, so precision beyond float is silently lost.
	 */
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
	/**
	 * The text is already a Java String, so the national-character getters are the same as
	 * getString.
	 */
	public String getNString(int i) throws SQLException { return getString(i); }
	public String getNString(String label) throws SQLException { return getString(label); }
	public boolean wasNull() { return lastNull; }
	public ResultSetMetaData getMetaData() { return metadata; }
	/**
	 * Marks the set closed before the superclass close runs, so getString refuses reads from then
	 * on.
	 */
	public void close() { closed = true; super.close(); }
	public boolean isClosed() { return closed; }
	/**
	 * A 1-based count of rows read while a current row exists; 0 before the first row or when
	 * rowList is null.
	 */
	public int getRow() { return rowList != null && position >= 0 && position < rowList.size() ? rowsRead : 0; }
	/**
	 * False for a null or empty rowList, following JDBC's rule that a result with no rows has no
	 * before-first position.
	 */
	public boolean isBeforeFirst() { return position < 0 && rowList != null && !rowList.isEmpty(); }
	public int getType() { return TYPE_FORWARD_ONLY; }
	public int getConcurrency() { return CONCUR_READ_ONLY; }
	public int getHoldability() { return CLOSE_CURSORS_AT_COMMIT; }
	public int getFetchDirection() { return FETCH_FORWARD; }
	/**
	 * Forward is the only direction accepted. The fetch size hint is ignored and always reads back
	 * as 0.
	 */
	public void setFetchDirection(int direction) throws SQLException { if (direction != FETCH_FORWARD) throw unsupported(); }
	public int getFetchSize() { return 0; }
	public void setFetchSize(int rows) { }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
	/**
	 * No statement or warnings are tracked, so these return null.
	 */
	public Statement getStatement() { return null; }
	/**
	 * Unwraps only to a class or interface this object already is; anything else throws
	 * SQLFeatureNotSupportedException.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw unsupported(); }
	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
	/**
	 * From here to the end, every method throws SQLFeatureNotSupportedException: binary reads,
	 * scrolling, Calendar-based conversions, streams, LOBs, URLs and all updates.
	 */
	public void updateBytes(int i, byte[] x) throws SQLException { throw unsupported(); }
	public void updateBytes(String label, byte[] x) throws SQLException { throw unsupported(); }
	public byte[] getBytes(String label) throws SQLException { throw unsupported(); }
	public byte[] getBytes(int i) throws SQLException { throw unsupported(); }
	/**
	 * Only next moves the cursor, because first, last, previous, absolute and relative all throw.
	 * The only way back to the start is initialize.
	 */
	public boolean last() throws SQLException { throw unsupported(); }
	public boolean first() throws SQLException { throw unsupported(); }
	public Object getObject(String label, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
	public Ref getRef(String label) throws SQLException { throw unsupported(); }
	public Ref getRef(int i) throws SQLException { throw unsupported(); }
	public boolean previous() throws SQLException { throw unsupported(); }
	public Array getArray(int i) throws SQLException { throw unsupported(); }
	public Array getArray(String label) throws SQLException { throw unsupported(); }
	public boolean absolute(int row) throws SQLException { throw unsupported(); }
	/**
	 * The Calendar overloads throw, so the only time zone convert ever applies is the JVM default.
	 */
	public Timestamp getTimestamp(String label, Calendar cal) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int i, int scale) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(String label, int scale) throws SQLException { throw unsupported(); }
	public Time getTime(String label, Calendar cal) throws SQLException { throw unsupported(); }
	public Time getTime(int i, Calendar cal) throws SQLException { throw unsupported(); }
	public void updateTime(int i, Time x) throws SQLException { throw unsupported(); }
	public void updateTime(String label, Time x) throws SQLException { throw unsupported(); }
	public Date getDate(String label, Calendar cal) throws SQLException { throw unsupported(); }
	public Date getDate(int i, Calendar cal) throws SQLException { throw unsupported(); }
	public URL getURL(int i) throws SQLException { throw unsupported(); }
	public URL getURL(String label) throws SQLException { throw unsupported(); }
	public boolean relative(int rows) throws SQLException { throw unsupported(); }
	public InputStream getAsciiStream(String label) throws SQLException { throw unsupported(); }
	public InputStream getAsciiStream(int i) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(int i) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(String label) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(String label) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(int i) throws SQLException { throw unsupported(); }
	public String getCursorName() throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(int i) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(String label) throws SQLException { throw unsupported(); }
	/**
	 * Position queries other than isBeforeFirst and getRow throw as well.
	 */
	public boolean isAfterLast() throws SQLException { throw unsupported(); }
	public boolean isFirst() throws SQLException { throw unsupported(); }
	public boolean isLast() throws SQLException { throw unsupported(); }
	public void beforeFirst() throws SQLException { throw unsupported(); }
	public void afterLast() throws SQLException { throw unsupported(); }
	public boolean rowUpdated() throws SQLException { throw unsupported(); }
	public boolean rowInserted() throws SQLException { throw unsupported(); }
	public boolean rowDeleted() throws SQLException { throw unsupported(); }
	/**
	 * All update methods throw, in keeping with CONCUR_READ_ONLY.
	 */
	public void updateNull(int i) throws SQLException { throw unsupported(); }
	public void updateNull(String label) throws SQLException { throw unsupported(); }
	public void updateBoolean(int i, boolean x) throws SQLException { throw unsupported(); }
	public void updateBoolean(String label, boolean x) throws SQLException { throw unsupported(); }
	public void updateByte(int i, byte x) throws SQLException { throw unsupported(); }
	public void updateByte(String label, byte x) throws SQLException { throw unsupported(); }
	public void updateShort(int i, short x) throws SQLException { throw unsupported(); }
	public void updateShort(String label, short x) throws SQLException { throw unsupported(); }
	public void updateInt(int i, int x) throws SQLException { throw unsupported(); }
	public void updateInt(String label, int x) throws SQLException { throw unsupported(); }
	public void updateLong(String label, long x) throws SQLException { throw unsupported(); }
	public void updateLong(int i, long x) throws SQLException { throw unsupported(); }
	public void updateFloat(int i, float x) throws SQLException { throw unsupported(); }
	public void updateFloat(String label, float x) throws SQLException { throw unsupported(); }
	public void updateDouble(int i, double x) throws SQLException { throw unsupported(); }
	public void updateDouble(String label, double x) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(String label, BigDecimal x) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw unsupported(); }
	public void updateString(String label, String x) throws SQLException { throw unsupported(); }
	public void updateString(int i, String x) throws SQLException { throw unsupported(); }
	public void updateDate(String label, Date x) throws SQLException { throw unsupported(); }
	public void updateDate(int i, Date x) throws SQLException { throw unsupported(); }
	public void updateTimestamp(String label, Timestamp x) throws SQLException { throw unsupported(); }
	public void updateTimestamp(int i, Timestamp x) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String label, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int i, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int i, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int i, InputStream x) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String label, InputStream x) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String label, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int i, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String label, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int i, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String label, InputStream x) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String label, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int i, InputStream x) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int i, Reader x, long length) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String label, Reader x, long length) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String label, Reader x) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int i, Reader x) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String label, Reader x, int length) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int i, Reader x, int length) throws SQLException { throw unsupported(); }
	public void updateObject(String label, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
	public void updateObject(int i, Object x) throws SQLException { throw unsupported(); }
	public void updateObject(int i, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
	public void updateObject(String label, Object x) throws SQLException { throw unsupported(); }
	/**
	 * Row-level edits and the insert row are likewise absent.
	 */
	public void insertRow() throws SQLException { throw unsupported(); }
	public void updateRow() throws SQLException { throw unsupported(); }
	public void deleteRow() throws SQLException { throw unsupported(); }
	public void refreshRow() throws SQLException { throw unsupported(); }
	public void cancelRowUpdates() throws SQLException { throw unsupported(); }
	public void moveToInsertRow() throws SQLException { throw unsupported(); }
	public void moveToCurrentRow() throws SQLException { throw unsupported(); }
	/**
	 * LOB, array, row id and SQLXML access is not offered, because the values exist only as text.
	 */
	public Blob getBlob(String label) throws SQLException { throw unsupported(); }
	public Blob getBlob(int i) throws SQLException { throw unsupported(); }
	public Clob getClob(int i) throws SQLException { throw unsupported(); }
	public Clob getClob(String label) throws SQLException { throw unsupported(); }
	public void updateRef(int i, Ref x) throws SQLException { throw unsupported(); }
	public void updateRef(String label, Ref x) throws SQLException { throw unsupported(); }
	public void updateBlob(String label, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void updateBlob(String label, InputStream x) throws SQLException { throw unsupported(); }
	public void updateBlob(int i, InputStream x) throws SQLException { throw unsupported(); }
	public void updateBlob(int i, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void updateBlob(String label, Blob x) throws SQLException { throw unsupported(); }
	public void updateBlob(int i, Blob x) throws SQLException { throw unsupported(); }
	public void updateClob(String label, Clob x) throws SQLException { throw unsupported(); }
	public void updateClob(int i, Clob x) throws SQLException { throw unsupported(); }
	public void updateClob(int i, Reader x, long length) throws SQLException { throw unsupported(); }
	public void updateClob(int i, Reader x) throws SQLException { throw unsupported(); }
	public void updateClob(String label, Reader x) throws SQLException { throw unsupported(); }
	public void updateClob(String label, Reader x, long length) throws SQLException { throw unsupported(); }
	public void updateArray(int i, Array x) throws SQLException { throw unsupported(); }
	public void updateArray(String label, Array x) throws SQLException { throw unsupported(); }
	public RowId getRowId(String label) throws SQLException { throw unsupported(); }
	public RowId getRowId(int i) throws SQLException { throw unsupported(); }
	public void updateRowId(int i, RowId x) throws SQLException { throw unsupported(); }
	public void updateRowId(String label, RowId x) throws SQLException { throw unsupported(); }
	public void updateNString(String label, String x) throws SQLException { throw unsupported(); }
	public void updateNString(int i, String x) throws SQLException { throw unsupported(); }
	public void updateNClob(String label, Reader x) throws SQLException { throw unsupported(); }
	public void updateNClob(int i, Reader x) throws SQLException { throw unsupported(); }
	public void updateNClob(int i, NClob x) throws SQLException { throw unsupported(); }
	public void updateNClob(String label, Reader x, long length) throws SQLException { throw unsupported(); }
	public void updateNClob(String label, NClob x) throws SQLException { throw unsupported(); }
	public void updateNClob(int i, Reader x, long length) throws SQLException { throw unsupported(); }
	public NClob getNClob(int i) throws SQLException { throw unsupported(); }
	public NClob getNClob(String label) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(String label) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(int i) throws SQLException { throw unsupported(); }
	public void updateSQLXML(String label, SQLXML x) throws SQLException { throw unsupported(); }
	public void updateSQLXML(int i, SQLXML x) throws SQLException { throw unsupported(); }
	/**
	 * National-character streams throw, although getNString works through getString.
	 */
	public Reader getNCharacterStream(int i) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(String label) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(int i, Reader x) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String label, Reader x) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String label, Reader x, long length) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(int i, Reader x, long length) throws SQLException { throw unsupported(); }
}
