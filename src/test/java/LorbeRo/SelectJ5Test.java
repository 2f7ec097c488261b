package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import stubs.ODataStub;

/** Job J5: SELECT over the stand-in's entity sets, through the statements behind the key check. */
class SelectJ5Test {
	@TempDir static Path dir;
	static ODataStub stub;
	static BaseConnection conn;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(2, "u", "p");
		int port = stub.start(0);
		conn = (BaseConnection) DriverManager.getConnection("jdbc:odata:Url=http://127.0.0.1:" + port + "/;User=u;Password=p;Location=" + dir.resolve("loc"));
	}

	@AfterAll
	static void stop() throws Exception {
		conn.close();
		stub.stop();
	}

	static List<String> column(ResultSet rs, String name) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next()) values.add(rs.getString(name));
		return values;
	}

	@Test
	void selectReadsEveryPageFiltersOrdersAndLimits() throws Exception {
		ResultSet all = StatementFactory.createStatement(conn).executeQuery("SELECT * FROM Customers");
		assertEquals(List.of("Alice", "Bob", "Carol", "Dave", "Eve"), column(all, "Name"));

		ResultSet berlin = StatementFactory.createStatement(conn).executeQuery("SELECT ID, Name FROM Customers WHERE City = 'Berlin' ORDER BY Name DESC");
		ResultSetMetaData md = berlin.getMetaData();
		assertEquals(2, md.getColumnCount());
		assertEquals("ID", md.getColumnName(1));
		assertEquals(Types.INTEGER, md.getColumnType(1));
		assertEquals(List.of("Carol", "Alice"), column(berlin, "Name"));

		assertEquals(List.of("Alice", "Bob", "Carol"), column(StatementFactory.createStatement(conn).executeQuery("SELECT TOP 3 Name FROM Customers"), "Name"));

		PreparedStatement ps = StatementFactory.createPreparedStatement("SELECT Name FROM Customers WHERE ID > ? ORDER BY ID", conn);
		ps.setInt(1, 3);
		assertEquals(List.of("Dave", "Eve"), column(ps.executeQuery(), "Name"));
		assertEquals(List.of("Bob"), column(StatementFactory.createStatement(conn).executeQuery("SELECT Name FROM Customers WHERE ID = 2"), "Name"));
	}

	@Test
	void unknownTableAndMalformedSqlGiveTheCodesErrors() throws Exception {
		assertEquals("Unable to retrieve columns for table [Nope].",
				assertThrows(SQLException.class, () -> StatementFactory.createStatement(conn).executeQuery("SELECT * FROM Nope")).getMessage());
		assertEquals("Unexpected token encountered: [FROM].",
				assertThrows(SQLException.class, () -> StatementFactory.createStatement(conn).executeQuery("SELECT FROM WHERE")).getMessage());
	}
}
