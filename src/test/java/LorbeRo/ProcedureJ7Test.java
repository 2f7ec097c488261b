/*
 * Runs the OrderTotal function import of a local ODataStub as a stored procedure through a JDBC
 * connection opened with DriverManager. The stub and the connection are shared by all tests,
 * opened once in @BeforeAll and closed in @AfterAll. The tests check the procedure listing, the
 * parameter listing with patterns and JDBC column names, calls through CallableStatement,
 * Statement and PreparedStatement, and the error when an argument is missing.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ODataStub;

/**
 * J7: the function import OrderTotal of the OData stand-in as a stored procedure, through
 * DriverManager: listed (getProcedures) with its parameters (getProcedureColumns, from sys_sps),
 * and run by a CallableStatement and by EXEC (QueryExecutor.call, odataCallFunction).
 */
class ProcedureJ7Test {
	/**
	 * The static temporary directory holds both the Derby log and the connection's Location for
	 * the whole class.
	 */
	@TempDir
	static Path dir;
	static ODataStub stub;
	static BaseConnection conn;

	@BeforeAll
	static void open() throws Exception {
		// The Derby error log path is set before the connection is opened, so the log is written
		// into the temporary directory.
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(0, "u", "p");
		// The stub's port, chosen by start(0), goes into the Url, together with the stub's
		// credentials and the Location folder.
		conn = (BaseConnection) DriverManager.getConnection("jdbc:odata:Url=http://127.0.0.1:" + stub.start(0) + "/;User=u;Password=p;Location=" + dir.resolve("loc"));
	}

	@AfterAll
	static void close() throws Exception {
		conn.close();
		stub.stop();
	}

	/**
	 * Each row becomes the column name=value pairs joined by "|", read through the result set's
	 * metadata.
	 */
	static List<String> rows(ResultSet rs) throws SQLException {
		List<String> l = new ArrayList<>();
		while (rs.next()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? "|" : "").append(rs.getMetaData().getColumnName(i)).append('=').append(rs.getString(i));
			l.add(sb.toString());
		}
		return l;
	}

	@Test
	void proceduresListTheFunctionImport() throws Exception {
		ResultSet rs = conn.getMetaData().getProcedures(null, null, null);
		List<String> l = new ArrayList<>();
		while (rs.next()) l.add(rs.getString("ProcedureName"));
		// OrderTotal must be the only procedure listed.
		assertEquals(List.of("OrderTotal"), l);
	}

	@Test
	void procedureColumnsListTheFunctionImportsParameters() throws Exception {
		ResultSet rs = conn.getMetaData().getProcedureColumns(null, null, "OrderTotal", null);
		List<String> l = new ArrayList<>();
		while (rs.next()) l.add(rs.getString("ProcedureName") + "|" + rs.getString("ParameterName") + "|" + rs.getString("Direction"));
		assertEquals(List.of("OrderTotal|@CustomerID|IN"), l);
	}

	// names are patterns (a null one is all); the rows give the JDBC columns, the parameter the type $metadata declares
	@Test
	void procedureMetadataTakesPatternsAndGivesJdbcColumns() throws Exception {
		DatabaseMetaData md = conn.getMetaData();
		// The lowercase pattern order% also matches OrderTotal, so procedure-name matching ignores
		// case.
		for (String p : new String[] {"%", "OrderTotal", "order%"}) {
			assertEquals(List.of("CData|OData|OrderTotal|" + DatabaseMetaData.procedureReturnsResult),
				MetadataJ4Test.values(md.getProcedures(null, null, p), "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "PROCEDURE_TYPE"));
		}
		// A null procedure pattern gives the same row as %, with @CustomerID typed INTEGER at
		// ordinal 1.
		for (String p : new String[] {"%", null}) {
			assertEquals(List.of("OrderTotal|@CustomerID|" + DatabaseMetaData.procedureColumnIn + "|" + Types.INTEGER + "|int|1"),
				MetadataJ4Test.values(md.getProcedureColumns(null, null, p, "%"), "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "ORDINAL_POSITION"));
		}
		// An unknown parameter pattern gives no rows, even when the procedure pattern matches.
		assertFalse(md.getProcedureColumns(null, null, "Order%", "@Nope").next());
	}

	@Test
	void callableStatementRunsTheFunction() throws Exception {
		CallableStatement cs = StatementFactory.createCallableStatement("{call OrderTotal(?)}", conn);
		cs.setInt(1, 1);
		// For customer 1, the function returns 30.00 in a column named value.
		assertEquals(List.of("value=30.00"), rows(cs.executeQuery()));
	}

	@Test
	void execRunsTheFunctionWithNamedArguments() throws Exception {
		assertEquals(List.of("value=100.00"), rows(StatementFactory.createStatement(conn).executeQuery("EXEC OrderTotal @CustomerID = 2")));
		PreparedStatement ps = StatementFactory.createPreparedStatement("EXEC OrderTotal @CustomerID = ?", conn);
		ps.setString(1, "3");
		// The parameter is bound as the string "3", and the function returns 0 for that customer.
		assertEquals(List.of("value=0"), rows(ps.executeQuery()));
	}

	@Test
	void aMissingParameterIsRefused() throws Exception {
		// EXEC without the @CustomerID argument is refused with a parameter-count error.
		SQLException e = assertThrows(SQLException.class, () -> StatementFactory.createStatement(conn).executeQuery("EXEC OrderTotal"));
		assertEquals("The number of parameters specified is not valid.", e.getMessage());
	}
}
