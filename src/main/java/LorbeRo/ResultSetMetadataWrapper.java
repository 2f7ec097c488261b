/*
 * Adapts a list of column-description items to JDBC ResultSetMetaData. Each constructor flattens
 * its input into one list, and JDBC index i (from 1) maps to element i-1. Each metadata method
 * reads one named value of that item and falls back to an empty string, zero or a default type
 * when the value is absent. Besides the upper-case catalog names, mixed-case names such as
 * ColumnName and IsReadOnly are also read.
 */
package LorbeRo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * ResultSetMetaData over column rows (COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, DECIMAL_DIGITS,
 * NULLABLE, TABLE_NAME, ...), the rows the specs describe. Grouped data is read table by table.
 */
public class ResultSetMetadataWrapper implements ResultSetMetaData {
	final ColumnSpec[] specs;
	/**
	 * One Item per column, in position order.
	 */
	final List<Item> columns = new ArrayList<Item>();
	final ODataConnection connection;

	/**
	 * Tables are appended in the Hashtable's own iteration order, which has no fixed order, so
	 * column positions across several tables follow that order.
	 */
	public ResultSetMetadataWrapper(ColumnSpec[] specs, Hashtable<String, List<Item>> data, String context, ODataConnection connection) throws Exception {
		this.specs = specs;
		this.connection = connection;
		for (List<Item> table : data.values()) columns.addAll(table);
	}

	/**
	 * A null list gives zero columns rather than failing.
	 */
	public ResultSetMetadataWrapper(ColumnSpec[] specs, List<Item> data, ODataConnection connection) throws RsbException {
		this.specs = specs;
		this.connection = connection;
		if (data != null) columns.addAll(data);
	}

	/**
	 * Throws ResultSetException outside 1..count; for example, i=0, or i=3 with two columns.
	 */
	Item column(int i) throws SQLException {
		if (i < 1 || i > columns.size()) throw new ResultSetException("Column index out of range: " + i + ".");
		return columns.get(i - 1);
	}

	/**
	 * Absent values become empty strings, so getters such as getTableName never return null.
	 */
	String value(int i, String name) throws SQLException {
		String v = column(i).getValue(name);
		return v == null ? "" : v;
	}

	/**
	 * Missing or non-numeric values give 0; for example, an absent COLUMN_SIZE gives precision and
	 * display size 0.
	 */
	int intValue(int i, String name) throws SQLException {
		try { return Integer.parseInt(value(i, name)); } catch (NumberFormatException e) { return 0; }
	}

	/**
	 * Types counted as numbers for scale and signedness; character, date and all other types are
	 * not.
	 */
	static boolean numeric(int type) {
		return type == Types.INTEGER || type == Types.BIGINT || type == Types.SMALLINT || type == Types.TINYINT
			|| type == Types.DECIMAL || type == Types.NUMERIC || type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL;
	}

	/** The schema row of column i (from 1), its values by name (COLUMN_NAME, TYPE_NAME, ...). */
	public Hashtable getColumnInfo(int i) throws SQLException {
		// Keys are upper-cased and null values skipped, since a Hashtable rejects null values.
		Hashtable<String, String> info = new Hashtable<String, String>();
		Item c = column(i);
		for (String n : c.getNames()) {
			if (c.getValue(n) != null) info.put(n.toUpperCase(), c.getValue(n));
		}
		return info;
	}

	public int getColumnCount() { return columns.size(); }
	public String getColumnName(int i) throws SQLException {
		// Prefers COLUMN_NAME, then ColumnName, then an empty string.
		String name = column(i).getValue("COLUMN_NAME");
		return name != null ? name : value(i, "ColumnName");
	}
	/**
	 * The label is always the same as the name.
	 */
	public String getColumnLabel(int i) throws SQLException { return getColumnName(i); }
	public int getColumnType(int i) throws SQLException {
		// A missing DATA_TYPE means VARCHAR; a present but non-numeric one gives 0 through
		// intValue.
		String t = column(i).getValue("DATA_TYPE");
		return t == null ? Types.VARCHAR : intValue(i, "DATA_TYPE");
	}
	public String getColumnTypeName(int i) throws SQLException { return value(i, "TYPE_NAME"); }
	public int getColumnDisplaySize(int i) throws SQLException { return intValue(i, "COLUMN_SIZE"); }
	public int getPrecision(int i) throws SQLException { return intValue(i, "COLUMN_SIZE"); }
	/**
	 * Scale only counts for numeric types; for example, a VARCHAR column with DECIMAL_DIGITS 2
	 * gives 0.
	 */
	public int getScale(int i) throws SQLException { return numeric(getColumnType(i)) ? intValue(i, "DECIMAL_DIGITS") : 0; }
	public int isNullable(int i) throws SQLException {
		// An absent NULLABLE gives columnNullableUnknown; otherwise the stored integer, or 0 if it
		// cannot be parsed.
		String n = column(i).getValue("NULLABLE");
		return n == null ? columnNullableUnknown : intValue(i, "NULLABLE");
	}
	public String getTableName(int i) throws SQLException { return value(i, "TABLE_NAME"); }
	public String getSchemaName(int i) throws SQLException { return value(i, "TABLE_SCHEM"); }
	public String getCatalogName(int i) throws SQLException { return value(i, "TABLE_CAT"); }
	/**
	 * parseBoolean is true only for "true" in any case, so an absent value reads as writable.
	 */
	public boolean isReadOnly(int i) throws SQLException { return Boolean.parseBoolean(value(i, "IsReadOnly")); }
	public boolean isWritable(int i) throws SQLException { return !isReadOnly(i); }
	public boolean isDefinitelyWritable(int i) throws SQLException { return false; }
	/**
	 * Needs an exact, case-sensitive "YES"; anything else, including an absent value, is false.
	 */
	public boolean isAutoIncrement(int i) throws SQLException { return value(i, "IS_AUTOINCREMENT").equals("YES"); }
	public boolean isCaseSensitive(int i) throws SQLException { return false; }
	public boolean isSearchable(int i) throws SQLException { return true; }
	public boolean isCurrency(int i) throws SQLException { return false; }
	public boolean isSigned(int i) throws SQLException { return numeric(getColumnType(i)); }
	/**
	 * The Java class follows the JDBC type through CursorResultSet.javaClass.
	 */
	public String getColumnClassName(int i) throws SQLException { return CursorResultSet.javaClass(getColumnType(i)).getName(); }
	/**
	 * Only this object itself can be unwrapped; there is no inner delegate.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		throw new ResultSetException("Not a wrapper for " + iface.getName() + ".");
	}
	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
