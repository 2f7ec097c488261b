package LorbeRo;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Column facts of a source row, 1-based as in JDBC. */
public class ResultSetHelper {
	public static int getColumnCount(ResultSet rs) throws SQLException {
		return rs.getMetaData().getColumnCount();
	}

	public static String getColumnName(ResultSet rs, int i) throws SQLException {
		return rs.getMetaData().getColumnName(i);
	}

	public static int getColumnType(ResultSet rs, int i) throws SQLException {
		return rs.getMetaData().getColumnType(i);
	}

	public static int getColumnSize(ResultSet rs, int i) throws SQLException {
		return rs.getMetaData().getPrecision(i);
	}

	public static Object getValue(ResultSet rs, int i) throws SQLException {
		return rs.getObject(i);
	}

	/** A column is a key when the cached table's schema marks the same-named column as key. */
	public static boolean isKeyColumn(TableCache cache, ResultSet rs, int i) throws SQLException {
		String name = getColumnName(rs, i);
		if (cache.schema == null) return false;
		for (KeyColumn c : cache.schema.columns) {
			if (c.key && c.getColumnName().equalsIgnoreCase(name)) return true;
		}
		return false;
	}
}
