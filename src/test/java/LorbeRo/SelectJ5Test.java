/*
 * Runs SQL SELECT statements through the driver against a local ODataStub service and checks rows,
 * column metadata, error messages and pseudo columns. The start method sends Derby's log into the
 * temporary directory, starts the stub, builds a jdbc:odata URL from the port it returns and opens
 * one shared connection. Most tests reuse that connection. Tests that need other options open
 * their own connection from the same url with extra properties appended. The stop method closes
 * the shared connection before it stops the stub.
 */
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
	/**
	 * Static, so one directory serves the whole class; it holds the Derby log and the connection's
	 * Location directory.
	 */
	@TempDir static Path dir;
	static ODataStub stub;
	static BaseConnection conn;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		// Set before the first connection, so Derby writes its log into the temporary directory.
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(2, "u", "p");
		// start returns the port the stub listens on, and that port is spliced into the URL below.
		int port = stub.start(0);
		// Properties are separated by semicolons, and Location points at a subdirectory of the
		// temporary directory.
		url = "jdbc:odata:Url=http://127.0.0.1:" + port + "/;User=u;Password=p;Location=" + dir.resolve("loc");
		conn = (BaseConnection) DriverManager.getConnection(url);
	}

	@AfterAll
	static void stop() throws Exception {
		conn.close();
		stub.stop();
	}

	/**
	 * Reads the named column from every remaining row and leaves the cursor past the end, so a
	 * result can be read this way only once; an empty result gives an empty list.
	 */
	static List<String> column(ResultSet rs, String name) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next()) values.add(rs.getString(name));
		return values;
	}

	@Test
	void selectReadsEveryPageFiltersOrdersAndLimits() throws Exception {
		// With no WHERE, all five customers must come back in the service's order, which means
		// every page of the entity set is read.
		ResultSet all = StatementFactory.createStatement(conn).executeQuery("SELECT * FROM Customers");
		assertEquals(List.of("Alice", "Bob", "Carol", "Dave", "Eve"), column(all, "Name"));

		// WHERE becomes a filter and ORDER BY Name DESC reverses name order, so only the two
		// Berlin rows return, in reverse alphabetical order.
		ResultSet berlin = StatementFactory.createStatement(conn).executeQuery("SELECT ID2, Name FROM Customers WHERE City = 'Berlin' ORDER BY Name DESC");
		ResultSetMetaData md = berlin.getMetaData();
		assertEquals(2, md.getColumnCount());
		assertEquals("ID2", md.getColumnName(1));
		// The key column ID2 must report Types.INTEGER rather than a string type.
		assertEquals(Types.INTEGER, md.getColumnType(1));
		assertEquals(List.of("Carol", "Alice"), column(berlin, "Name"));

		// TOP 3 keeps the first three rows in the service's order.
		assertEquals(List.of("Alice", "Bob", "Carol"), column(StatementFactory.createStatement(conn).executeQuery("SELECT TOP 3 Name FROM Customers"), "Name"));

		// The placeholder is bound after preparing; with 3 bound, ID2 > 3 leaves only the last two
		// customers, ordered by ID2.
		PreparedStatement ps = StatementFactory.createPreparedStatement("SELECT Name FROM Customers WHERE ID2 > ? ORDER BY ID2", conn);
		ps.setInt(1, 3);
		assertEquals(List.of("Dave", "Eve"), column(ps.executeQuery(), "Name"));
		assertEquals(List.of("Bob"), column(StatementFactory.createStatement(conn).executeQuery("SELECT Name FROM Customers WHERE ID2 = 2"), "Name"));
	}

	// a DateTimeOffset keeps its offset: the instant is the same in any time zone
	@Test
	void timestampsKeepTheirOffset() throws Exception {
		// The JVM default zone is saved so the finally block can restore it; otherwise later tests
		// would run under Berlin time.
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
		try {
			ResultSet rs = StatementFactory.createStatement(conn).executeQuery("SELECT Placed FROM Orders WHERE OrderID = 10");
			assertTrue(rs.next());
			// Comparing Instants rather than local times makes the check hold whatever the default
			// zone is.
			assertEquals(java.time.Instant.parse("2024-01-05T10:00:00Z"), rs.getTimestamp(1).toInstant());
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
	}

	@Test
	void unknownTableAndMalformedSqlGiveTheCodesErrors() throws Exception {
		// The whole message must match exactly: an unknown table is reported as a failure to read
		// its columns.
		assertEquals("Unable to retrieve columns for table [Nope].",
				assertThrows(SQLException.class, () -> StatementFactory.createStatement(conn).executeQuery("SELECT * FROM Nope")).getMessage());
		assertEquals("Unexpected token encountered: [FROM].",
				assertThrows(SQLException.class, () -> StatementFactory.createStatement(conn).executeQuery("SELECT FROM WHERE")).getMessage());
	}

	// OR (AND binding tighter) and parentheses reach $filter; an alias labels its column; names match in any case; SELECT without FROM
	@Test
	void orParenthesesAliasesNameCaseAndSelectWithoutFrom() throws Exception {
		// One Statement is reused for several queries in turn.
		Statement s = StatementFactory.createStatement(conn);
		assertEquals(List.of("Bob", "Eve"), column(s.executeQuery("SELECT Name FROM Customers WHERE City = 'Rome' OR City = 'Paris'"), "Name"));
		// Without the parentheses AND would bind first; with them, only the Berlin or Paris
		// customer whose Vip is false remains.
		assertEquals(List.of("Bob"), column(s.executeQuery("SELECT Name FROM Customers WHERE (City = 'Berlin' OR City = 'Paris') AND Vip = false"), "Name"));
		// A string constant becomes its own column labelled k, next to Name relabelled N.
		ResultSet a = s.executeQuery("SELECT 'x' AS k, Name AS N FROM Customers WHERE ID2 = 2");
		assertEquals("k|N", a.getMetaData().getColumnLabel(1) + "|" + a.getMetaData().getColumnLabel(2));
		assertTrue(a.next());
		assertEquals("x|Bob", a.getString("k") + "|" + a.getString("N"));
		// Lower-case column names still resolve, and the rows are read back under the lower-case
		// label as written.
		assertEquals(List.of("Bob"), column(s.executeQuery("SELECT name, city FROM Customers WHERE city = 'Paris' ORDER BY name"), "name"));
		// A separate JSON-format connection, closed by try-with-resources.
		try (BaseConnection c = (BaseConnection) DriverManager.getConnection(url + ";DataFormat=JSON")) {
			assertEquals(1, StatementFactory.createStatement(c).executeUpdate("INSERT INTO Products (SKU, Title) VALUES ('S-1', 'Tape')"));
			assertEquals(List.of(url.substring(url.indexOf('=') + 1, url.indexOf(';')) + "Products('S-1')"), column(StatementFactory.createStatement(c).executeQuery("SELECT SCOPE_IDENTITY()"), "SCOPE_IDENTITY()"));
		}
	}

	// PseudoColumns=*=* gives the search's inputs as columns: a Filter is sent instead of the WHERE's $filter, a DirectURL is the URL read
	@Test
	void pseudoColumnsAreTheSearchsInputs() throws Exception {
		// PseudoColumns=*=* is appended to the shared URL's properties for this connection only.
		BaseConnection c = (BaseConnection) DriverManager.getConnection(url + ";PseudoColumns=*=*");
		try {
			ResultSetMetaData md = StatementFactory.createStatement(c).executeQuery("SELECT * FROM Customers").getMetaData();
			// The entity set's five columns come first, so the four pseudo columns sit at
			// positions 6 to 9, and the count is 9.
			assertEquals("Filter|DirectURL|HTTPMethod|URLType|9", md.getColumnName(6) + "|" + md.getColumnName(7) + "|" + md.getColumnName(8) + "|" + md.getColumnName(9) + "|" + md.getColumnCount());
			// Doubled quotes inside the SQL literal stand for one quote, so the Filter value sent
			// is City eq 'Paris'.
			assertEquals(List.of("Bob"), column(StatementFactory.createStatement(c).executeQuery("SELECT Name FROM Customers WHERE Filter = 'City eq ''Paris'''"), "Name"));
			// Built from the same service root, followed by the entity set and a $filter whose
			// spaces are encoded as %20.
			String direct = url.substring(url.indexOf('=') + 1, url.indexOf(';')) + "Customers?$filter=Vip%20eq%20true";
			assertEquals(List.of("Alice", "Eve"), column(StatementFactory.createStatement(c).executeQuery("SELECT Name FROM Customers WHERE DirectURL = '" + direct + "'"), "Name"));
		} finally {
			// This connection isn't in a try-with-resources, so finally closes it even when an
			// assertion fails.
			c.close();
		}
	}
}
