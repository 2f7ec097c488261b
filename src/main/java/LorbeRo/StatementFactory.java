package LorbeRo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Creates the JDBC objects over a connection. */
public class StatementFactory {
	/** The JDBC connection over an opened internal connection. */
	public static Connection create(ODataConnection conn) {
		return new cdata.jdbc.odata.ODataConnection(conn);
	}

	public static Statement createStatement(BaseConnection conn) throws SQLException {
		return new SqlStatement(conn, null);
	}

	/** The statement is parsed here, so malformed SQL fails at prepare time. */
	public static PreparedStatement createPreparedStatement(String sql, BaseConnection conn) throws SQLException {
		return new SqlStatement(conn, sql);
	}

	public static CallableStatement createCallableStatement(String sql, BaseConnection conn) throws SQLException {
		return new SqlStatement(conn, sql);
	}

	public static ActiveScript create(List<Item> rows, List<Item> columns, ODataConnection conn) throws SQLException {
		return new PagedResultSet(rows, columns, conn);
	}

	/** A result set of the values cut into rows, one value for each column of specs in turn. */
	public static CursorResultSet buildTable(String[] values, ColumnSpec[] specs, ODataConnection conn) throws SQLException {
		List<Item> columns = new ArrayList<Item>();
		for (int i = 0; i < specs.length; i++) columns.add(ColumnInfo2.buildColumnRow("", specs[i].name, i + 1, specs[i].dataType, false, true));
		List<Item> rows = new ArrayList<Item>();
		for (int r = 0; r + specs.length <= values.length; r += specs.length) {
			Item row = new Item();
			for (int i = 0; i < specs.length; i++) row.setValue(specs[i].name, values[r + i]);
			rows.add(row);
		}
		return new PagedResultSet(rows, columns, conn);
	}

	/** A result set over rows whose columns are the given column rows; it fetches further pages. */
	public static ResultSet createResultSet(List<Item> rows, List<Item> columns, ODataConnection conn) throws SQLException {
		return new PagedResultSet(rows, columns, conn);
	}
}
