package LorbeRo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/** Statements against a CacheConnection. */
public class DbUtil {
	public static CacheConnection openCacheConnection(String driver, String url, CacheOptions options) throws SQLException {
		CacheConnection db = new CacheConnection(driver, url, DriverType.Generic, options);
		db.open();
		return db;
	}

	/** Looks the name up as given, then in the database's usual upper case. */
	public static boolean tableExists(CacheConnection db, String tableName) throws SQLException {
		for (String name : db.getTableNames()) {
			if (name.equals(tableName) || name.equals(tableName.toUpperCase())) return true;
		}
		return false;
	}

	public static void executeStatement(CacheConnection db, String sql) throws SQLException {
		db.prepare(sql, false);
		db.executeUpdate();
	}

	/** Runs an INSERT whose ? markers take the values in order, as strings. */
	public static void executeInsert(CacheConnection db, String sql, Vector values) throws SQLException {
		db.prepare(sql, false);
		for (Object v : values) {
			db.addParameter(new SqlParam(Types.VARCHAR, v));
		}
		db.executeUpdate();
	}

	/** Drops the table; a failure (e.g. no such table) is ignored. */
	public static void dropTable(CacheConnection db, String tableName) {
		try {
			executeStatement(db, "DROP TABLE " + db.quoteName(tableName));
		} catch (SQLException e) {
			// nothing to drop
		}
	}

	/** SELECT * from the table, filtered by the condition when there is one. */
	public static String buildSelectQuery(CacheConnection db, String tableName, String condition) {
		String sql = "SELECT * FROM " + db.quoteName(tableName);
		if (condition != null && condition.length() > 0) sql += " WHERE " + condition;
		return sql;
	}
}
