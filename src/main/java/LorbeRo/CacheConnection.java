/*
 * Calls follow a fixed order: open loads the driver and connects, prepare or setStatement installs
 * a statement and resets parameter numbering, addParameter binds values in order from 1, and
 * executeQuery or executeUpdate runs it. After a query, next and getValue read the current result.
 * A new statement or refresh closes the previous result set, and close commits a transaction left
 * open by beginBatch before closing. The identifier casing found at construction or open drives
 * fold, quote, translate and the metadata lookups.
 */
package LorbeRo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One JDBC connection to the cache database, with a current statement and result. Column indexes
 * of the current result are 0-based.
 */
public class CacheConnection {
	private static int nextId = 0;
	final String driver;
	final String url;
	final DriverType type;
	final Settings settings = new Settings();
	private Connection conn;
	private PreparedStatement statement;
	private ResultSet resultSet;
	private int updateCount = -1;
	private int timeout;
	private int paramIndex;
	/**
	 * Ids come from a static counter, one per instance, starting at 1.
	 */
	private final int connectionId = ++nextId;
	private boolean upper, lower;

	public CacheConnection(String driver, String url, DriverType type, CacheOptions options) {
		this.driver = driver;
		this.url = url;
		this.type = type;
		if (options != null) {
			upper = options.storesUppercase;
			lower = options.storesLowercase;
		}
	}

	public static class Settings {
		boolean autonomousTransactions, binaryJson;
		public void setAutonomousTransactions(boolean v) { autonomousTransactions = v; }
		public void setBinaryJson(boolean v) { binaryJson = v; }
		public boolean checksColumnSize() { return true; }
	}

	public CacheConnection getProvider() { return this; }
	public Settings getSettings() { return settings; }
	public String getUrl() { return url; }
	public int getConnectionId() { return connectionId; }
	public void applySettings(Hashtable<String, String> providerSettings) { }
	public String getTablePrefix() { return ""; }
	public boolean canAddColumns() { return true; }
	/**
	 * Column drops are refused only for the Generic driver type.
	 */
	public boolean canDropColumns() { return type != DriverType.Generic; }

	public void open() throws SQLException {
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("The cache driver [" + driver + "] was not found.", e);
		}
		conn = DriverManager.getConnection(url);
		// Casing from the options wins; the database is asked only when neither option was set,
		// and fold checks upper first when both are true.
		if (!upper && !lower) {
			upper = conn.getMetaData().storesUpperCaseIdentifiers();
			lower = conn.getMetaData().storesLowerCaseIdentifiers();
		}
	}

	public boolean isClosed() throws SQLException {
		return conn == null || conn.isClosed();
	}

	/** Commits what a batch (beginBatch) left open, then closes. */
	public void close() throws SQLException {
		closeResultSet();
		// isClosed is checked first because getAutoCommit on a closed connection throws.
		if (conn != null && !conn.isClosed() && !conn.getAutoCommit()) conn.commit();
		if (conn != null) conn.close();
		conn = null;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException { conn.setAutoCommit(autoCommit); }
	/**
	 * JDBC rejects commit in auto-commit mode, so it is only called when auto-commit is off.
	 */
	public void commit() throws SQLException { if (!conn.getAutoCommit()) conn.commit(); }
	/**
	 * Under JDBC, switching auto-commit back on during a transaction commits it, so this ends a
	 * batch begun by beginBatch.
	 */
	public void endTransaction() throws SQLException { conn.setAutoCommit(true); }
	public void beginBatch() throws SQLException { conn.setAutoCommit(false); }

	/**
	 * The name cased as the database stores bare names (StoresUppercase/LowercaseIdentifiers, else
	 * what the database reports), so the given SQL's bare names (asys_tables, tablename) meet the
	 * quoted ones.
	 */
	String fold(String name) { return upper ? name.toUpperCase() : lower ? name.toLowerCase() : name; }

	/**
	 * Embedded double quotes are doubled: on an uppercase database a"b becomes "A""B".
	 */
	public String quote(String name) { return "\"" + fold(name).replace("\"", "\"\"") + "\""; }
	public String quoteName(String name) { return quote(name); }
	public String quoteIdentifier(String name) { return quote(name); }

	/** The cache column type for a script data type ("string", "int", ...) and size. */
	public String getTypeName(String dataType, int size) {
		String t = dataType.toLowerCase();
		if (t.equals("int") || t.equals("integer") || t.equals("int32")) return "INTEGER";
		if (t.equals("long") || t.equals("int64")) return "BIGINT";
		if (t.equals("bool") || t.equals("boolean")) return "BOOLEAN";
		if (t.equals("double") || t.equals("float")) return "DOUBLE";
		if (t.equals("decimal")) return "DECIMAL(31,10)";
		if (t.equals("datetime")) return "TIMESTAMP";
		if (t.equals("date")) return "DATE";
		if (t.equals("time")) return "TIME";
		// Any other type, string included, is VARCHAR; a size of 0 or less gives VARCHAR(2000), so
		// getColumnType on a column with no type or size yields VARCHAR(2000).
		return "VARCHAR(" + (size > 0 ? size : 2000) + ")";
	}

	public String sqlType(String dataType, int size) { return getTypeName(dataType, size); }

	public String getColumnType(KeyColumn column) { return getTypeName(column.dataType == null ? "string" : column.dataType, column.size); }

	public String formatQuery(CommandText command) { return translate(command); }

	/** [name] becomes the database's quoted name. */
	public String translate(CommandText command) {
		if (!command.bracketNames) return command.text;
		// quoteReplacement keeps a $ or backslash in a name literal; with uppercase storage SELECT
		// [id] FROM t becomes SELECT "ID" FROM t.
		return java.util.regex.Pattern.compile("\\[([^\\]]*)\\]").matcher(command.text)
			.replaceAll(m -> java.util.regex.Matcher.quoteReplacement(quote(m.group(1))));
	}

	public String buildCommand(String tableName, String sql) { return sql.replace("{table}", quote(tableName)); }

	public void setCommandText(String sql) throws SQLException { prepare(sql, false); }
	public void runQuery(String sql, boolean keys) throws SQLException { prepare(sql, keys); }

	public void prepare(String sql, boolean keys) throws SQLException {
		setStatement(prepareStatement(sql, keys));
	}

	public PreparedStatement prepareStatement(String sql, boolean keys) throws SQLException {
		return keys ? conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS) : conn.prepareStatement(sql);
	}

	public void setStatement(PreparedStatement ps) throws SQLException {
		closeResultSet();
		statement = ps;
		// Parameters are numbered from 1 again for each new statement.
		paramIndex = 0;
	}

	public void setTimeout(int seconds) { timeout = seconds; }
	public void refresh() throws SQLException { closeResultSet(); }

	public void addParameter(SqlParam p) throws SQLException {
		// The scale passed is the BigDecimal's own, so 12.50 keeps two decimals; any other value
		// passes 0.
		statement.setObject(++paramIndex, p.value, p.sqlType, p.value instanceof java.math.BigDecimal d ? d.scale() : 0);
	}

	public void executeQuery() throws SQLException {
		// A timeout of 0 or less leaves the driver's default in place.
		if (timeout > 0) statement.setQueryTimeout(timeout);
		resultSet = statement.executeQuery();
	}

	public void executeUpdate() throws SQLException {
		if (timeout > 0) statement.setQueryTimeout(timeout);
		// updateCount stays -1 until the first executeUpdate and keeps the last count after a
		// later query.
		updateCount = statement.executeUpdate();
	}

	public int getUpdateCount() { return updateCount; }
	public ResultSet getResultSet() { return resultSet; }
	public boolean next() throws SQLException { return resultSet.next(); }
	public int getColumnCount() throws SQLException { return resultSet.getMetaData().getColumnCount(); }
	/**
	 * Index 0 reads JDBC column 1.
	 */
	public Object getValue(int i) throws SQLException { return resultSet.getObject(i + 1); }
	public String getColumnName(int i) throws SQLException { return resultSet.getMetaData().getColumnName(i + 1); }

	public void closeResultSet() throws SQLException {
		if (resultSet != null) resultSet.close();
		resultSet = null;
	}

	public String[] getColumnNames(String tableName) throws SQLException {
		List<String> names = new ArrayList<String>();
		// The table name is folded so the metadata pattern meets the stored name; null catalog and
		// schema do not narrow the search.
		try (ResultSet rs = conn.getMetaData().getColumns(null, null, fold(tableName), null)) {
			while (rs.next()) names.add(rs.getString("COLUMN_NAME"));
		}
		return names.toArray(new String[0]);
	}

	public String[] getTableNames() throws SQLException {
		List<String> names = new ArrayList<String>();
		DatabaseMetaData md = conn.getMetaData();
		// The pattern % with type TABLE lists every ordinary table, leaving out views.
		try (ResultSet rs = md.getTables(null, null, "%", new String[] { "TABLE" })) {
			while (rs.next()) names.add(rs.getString("TABLE_NAME"));
		}
		return names.toArray(new String[0]);
	}
}
