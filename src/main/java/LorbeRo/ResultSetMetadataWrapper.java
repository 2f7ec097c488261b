package LorbeRo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Result-set metadata that can also give a column's schema row (COLUMN_NAME, TYPE_NAME, ...).
 * The columns are schema rows; specs names their name, type and size fields. A column with no
 * schema row is a string.
 */
abstract class ResultSetMetadataWrapper implements java.sql.ResultSetMetaData {
	final String[] specs;
	final List<Item> columns;
	String[] names;

	ResultSetMetadataWrapper(String[] specs, List<Item> columns, ODataConnection connection) {
		this.specs = specs;
		this.columns = columns;
		names = new String[columns.size()];
		for (int i = 0; i < names.length; i++) names[i] = columns.get(i).getValue(specs[0]);
	}

	/** Columns grouped by table: those of the statement's table, else all of them. */
	ResultSetMetadataWrapper(String[] specs, Hashtable<String, List<Item>> data, QueryContext context, ODataConnection connection) {
		this(specs, columnsOf(data, context), connection);
	}

	private static List<Item> columnsOf(Hashtable<String, List<Item>> data, QueryContext context) {
		if (context != null && context.tableName != null && data.containsKey(context.tableName)) return data.get(context.tableName);
		List<Item> all = new ArrayList<Item>();
		for (List<Item> l : data.values()) all.addAll(l);
		return all;
	}

	/** The schema row of column i (from 1); a column without one gets its name, type and position. */
	public Hashtable getColumnInfo(int i) {
		Hashtable<String, String> h = new Hashtable<String, String>();
		Item c = column(i);
		if (c != null) for (String n : c.getNames()) if (c.getValue(n) != null) h.put(n, c.getValue(n));
		if (!h.containsKey("COLUMN_NAME")) h.put("COLUMN_NAME", names[i - 1]);
		if (!h.containsKey("TYPE_NAME")) h.put("TYPE_NAME", "string");
		if (!h.containsKey("ORDINAL_POSITION")) h.put("ORDINAL_POSITION", String.valueOf(i));
		return h;
	}

	private Item column(int i) {
		return i <= columns.size() ? columns.get(i - 1) : null;
	}

	private String field(int i, String name) throws SQLException {
		if (i < 1 || i > names.length) throw new ResultSetException("Column index " + i + " is out of range.");
		Item c = column(i);
		return c == null ? null : c.getValue(name);
	}

	public int getColumnCount() { return names.length; }
	public String getColumnName(int i) throws SQLException { field(i, specs[0]); return names[i - 1]; }
	public String getColumnLabel(int i) throws SQLException { return getColumnName(i); }
	public int getColumnType(int i) throws SQLException { return StringUtils.toInt(field(i, specs[1]), Types.VARCHAR); }
	public String getColumnTypeName(int i) throws SQLException { String t = field(i, "TYPE_NAME"); return t == null ? "string" : t; }
	public int getPrecision(int i) throws SQLException { return StringUtils.toInt(field(i, specs[2]), 0); }
	public int getColumnDisplaySize(int i) throws SQLException { return getPrecision(i); }
	public int getScale(int i) throws SQLException { return StringUtils.toInt(field(i, "DECIMAL_DIGITS"), 0); }
	public String getTableName(int i) throws SQLException { String t = field(i, "TABLE_NAME"); return t == null ? "" : t; }
	public int isNullable(int i) throws SQLException { return "0".equals(field(i, "NULLABLE")) ? columnNoNulls : columnNullable; }
	public boolean isAutoIncrement(int i) throws SQLException { return "YES".equalsIgnoreCase(field(i, "IS_AUTOINCREMENT")); }
	public boolean isCaseSensitive(int i) { return true; }
	public boolean isSearchable(int i) { return true; }
	public boolean isCurrency(int i) { return false; }
	public boolean isSigned(int i) throws SQLException { return getPrecision(i) >= 0; }
	public String getSchemaName(int i) { return ""; }
	public String getCatalogName(int i) { return ""; }
	public boolean isReadOnly(int i) { return true; }
	public boolean isWritable(int i) { return false; }
	public boolean isDefinitelyWritable(int i) { return false; }
	public String getColumnClassName(int i) { return String.class.getName(); }
	public <T> T unwrap(Class<T> c) throws SQLException { if (c.isInstance(this)) return c.cast(this); throw new SQLException("Not a wrapper for " + c); }
	public boolean isWrapperFor(Class<?> c) { return c.isInstance(this); }
}
