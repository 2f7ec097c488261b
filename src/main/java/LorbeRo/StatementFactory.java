package LorbeRo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Creates the JDBC objects over a connection: the connection, its statements and result sets.
 */
public class StatementFactory {
	/** The JDBC connection over an opened internal connection. */
	public static Connection create(ODataConnection conn) {
		return new cdata.jdbc.odata.ODataConnection(conn);
	}

	public static Statement createStatement(BaseConnection conn) throws SQLException {
		return new BaseStatement(conn, null);
	}

	public static PreparedStatement createPreparedStatement(String sql, BaseConnection conn) throws SQLException {
		return new BaseStatement(conn, sql);
	}

	public static CallableStatement createCallableStatement(String sql, BaseConnection conn) throws SQLException {
		return new BaseStatement(conn, sql);
	}

	/** The rows as a result set; the columns are their schema rows (none: the first row's names). */
	public static ResultSet createResultSet(List<Item> rows, List<Item> columns, ODataConnection conn) throws SQLException {
		try {
			return new PagedResultSet(rows, columns, conn);
		} catch (RsbException e) {
			throw BaseConnection.wrap(e);
		}
	}

	public static ActiveScript create(List<Item> rows, List<Item> columns, ODataConnection conn) throws SQLException {
		return (ActiveScript) createResultSet(rows, columns, conn);
	}
}
