package LorbeRo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.List;

/**
 * Creates the JDBC objects over a connection. The statement and result set classes come with
 * the query work (issue 5); until then their creators refuse.
 */
public class StatementFactory {
	/** The JDBC connection over an opened internal connection. */
	public static Connection create(ODataConnection conn) {
		return new cdata.jdbc.odata.ODataConnection(conn);
	}

	public static Statement createStatement(BaseConnection conn) throws SQLException {
		throw new SQLFeatureNotSupportedException("Statements are not available yet.");
	}

	public static PreparedStatement createPreparedStatement(String sql, BaseConnection conn) throws SQLException {
		throw new SQLFeatureNotSupportedException("Statements are not available yet.");
	}

	public static CallableStatement createCallableStatement(String sql, BaseConnection conn) throws SQLException {
		throw new SQLFeatureNotSupportedException("Statements are not available yet.");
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
