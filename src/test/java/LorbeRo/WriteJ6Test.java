/*
 * Drives INSERT, UPDATE and DELETE through the JDBC driver against a local ODataStub service,
 * naming entities by key unless a test removes UseIdUrl=false from the URL. One static connection
 * and one service are shared by all tests, so rows written or deleted in one test stay for the
 * others. Statements come from StatementFactory, and error() reduces an expected SQLException to
 * the first line of its message.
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

/**
 * Job J6: writes through SQL against the stand-in, through the statements behind the key check. The
 * stand-in's rows carry no id URL (@odata.id), so entities are named by their keys (UseIdUrl=false).
 */
class WriteJ6Test {
	@TempDir static Path dir;
	static ODataStub stub;
	static BaseConnection conn;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		// Set before the first connection so Derby's log goes to the temp folder.
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(2, "u", "p");
		// start(0) returns the port the service listens on, which goes into the URL.
		url = "jdbc:odata:Url=http://127.0.0.1:" + stub.start(0) + "/;User=u;Password=p;ODataVersion=4.0;DataFormat=JSON;UseIdUrl=false;Location=" + dir.resolve("loc");
		conn = (BaseConnection) DriverManager.getConnection(url);
	}

	@AfterAll
	static void stop() throws Exception {
		// The connection is closed before the service it talks to stops.
		conn.close();
		stub.stop();
	}

	static List<String> products() throws SQLException {
		ResultSet rs = StatementFactory.createStatement(conn).executeQuery("SELECT SKU, Title FROM Products");
		List<String> l = new ArrayList<String>();
		while (rs.next()) l.add(rs.getString(1) + "|" + rs.getString(2));
		return l;
	}

	static String error(BaseConnection c, String sql) {
		// The message is trimmed and cut at the first newline, so only its first line is compared.
		return assertThrows(SQLException.class, () -> StatementFactory.createStatement(c).executeUpdate(sql)).getMessage().trim().split("\n")[0];
	}

	@Test
	void insertUpdateAndDeletesChangeTheServicesRows() throws Exception {
		// Title and Price are literals; only SKU is a parameter.
		PreparedStatement ins = StatementFactory.createPreparedStatement("INSERT INTO Products (SKU, Title, Price) VALUES (?, 'Glue', 2.5)", conn);
		ins.setString(1, "D-4");
		// An insert yields no result set, so execute returns false and the count is read
		// separately.
		assertFalse(ins.execute());
		assertEquals(1, ins.getUpdateCount());
		ResultSet key = ins.getGeneratedKeys();
		assertTrue(key.next());
		// The generated-key result set has one column, SKU, the entity's key.
		assertEquals("SKU", key.getMetaData().getColumnName(1));
		assertEquals("D-4", key.getString(1));
		// The SCOPE_IDENTITY function returns the key of the last insert on this connection, here
		// D-4.
		assertEquals("D-4", conn.getInternalConnection().functionRegistry.get("SCOPE_IDENTITY").handle(null, null, new String[0], new String[0]));
		PreparedStatement upd = StatementFactory.createPreparedStatement("UPDATE Products SET Title = ? WHERE SKU = 'D-4'", conn);
		upd.setString(1, "Tape");
		assertEquals(1, upd.executeUpdate());
		Statement st = StatementFactory.createStatement(conn);
		assertEquals(1, st.executeUpdate("DELETE FROM Products WHERE SKU = 'A-1'"));
		// The count is the number of rows the service held with Price above 4.
		assertEquals(2, st.executeUpdate("DELETE FROM Products WHERE Price > 4"));
		PreparedStatement batch = StatementFactory.createPreparedStatement("INSERT INTO Products (SKU, Title) VALUES (?, ?)", conn);
		for (String sku : new String[] { "E-5", "F-6" }) {
			batch.setString(1, sku);
			batch.setString(2, "Clip");
			batch.addBatch();
		}
		// Each batched insert counts 1.
		assertArrayEquals(new int[] { 1, 1 }, batch.executeBatch());
		// Only D-4, E-5 and F-6 are left, so the two deletes removed the service's other products.
		assertEquals(List.of("D-4|Tape", "E-5|Clip", "F-6|Clip"), products());
	}

	@Test
	void writesTheCodeRefusesGiveItsErrors() throws Exception {
		// A column the table lacks is refused with this message.
		assertEquals("Invalid column name 'Fax'.", error(conn, "INSERT INTO Products (SKU, Fax) VALUES ('E-5', '1')"));
		// Readonly=true is appended to the same URL, so only that setting differs.
		BaseConnection readonly = (BaseConnection) DriverManager.getConnection(url + ";Readonly=true");
		try {
			assertEquals("The connection is read-only: INSERT is refused.", error(readonly, "INSERT INTO Products (SKU) VALUES ('G-7')"));
			assertEquals("The connection is read-only: DELETE is refused.", error(readonly, "DELETE FROM Products"));
		} finally {
			// Closed in finally so a failing assertion does not leave the connection open.
			readonly.close();
		}
		// The refused insert did not reach the service.
		assertFalse(products().toString().contains("G-7"));
	}

	// generated keys asked for by flag, a NULL written as null, an UPDATE of no row counting 0
	@Test
	void updatesWriteNullsAndCountWhatTheyChange() throws Exception {
		Statement st = StatementFactory.createStatement(conn);
		// RETURN_GENERATED_KEYS asks for the key, here ID 20.
		assertEquals(1, st.executeUpdate("INSERT INTO Customers (ID, Name, City) VALUES (20, 'Zed', 'Oslo')", Statement.RETURN_GENERATED_KEYS));
		ResultSet key = st.getGeneratedKeys();
		assertTrue(key.next());
		assertEquals("20", key.getString("ID"));
		// The update still runs with NO_GENERATED_KEYS; execute returns false as there is no
		// result set.
		assertFalse(st.execute("UPDATE Customers SET City = NULL WHERE ID = 20", Statement.NO_GENERATED_KEYS));
		assertEquals(1, st.getUpdateCount());
		ResultSet rs = st.executeQuery("SELECT Name, City FROM Customers WHERE ID = 20");
		assertTrue(rs.next());
		// The NULL reads back as a Java null, which concatenation prints as "null".
		assertEquals("Zed|null", rs.getString(1) + "|" + rs.getString(2));
		// A WHERE that matches no row gives 0, not an error.
		assertEquals(0, st.executeUpdate("UPDATE Customers SET City = 'x' WHERE ID = 99"));
	}

	// with UseIdUrl's default an entity is named by its id URL (@odata.id), the column Id, and the key ID shows as ID2
	@Test
	void defaultUseIdUrlWritesByTheEntitysId() throws Exception {
		// Removing ";UseIdUrl=false" leaves the default, so entities are named by their id URL.
		BaseConnection c = (BaseConnection) DriverManager.getConnection(url.replace(";UseIdUrl=false", ""));
		try {
			Statement st = StatementFactory.createStatement(c);
			assertEquals(1, st.executeUpdate("UPDATE Customers SET City = 'Oslo' WHERE ID2 = 4"));
			String id = url.substring(url.indexOf('=') + 1, url.indexOf(';')) + "Customers(4)";
			// The Id column holds that URL, so it can be filtered like any string.
			ResultSet rs = st.executeQuery("SELECT Id, Name, City FROM Customers WHERE Id = '" + id + "'");
			assertTrue(rs.next());
			assertEquals(id + "|Dave|Oslo", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
			assertEquals(1, st.executeUpdate("DELETE FROM Customers WHERE ID2 = 4"));
			// After the delete no row with key 4 remains.
			assertFalse(st.executeQuery("SELECT Name FROM Customers WHERE ID2 = 4").next());
		} finally {
			c.close();
		}
	}

	// without ODataVersion the version is the one $metadata gives (4.0), so DataFormat=JSON sends JSON
	@Test
	void theVersionComesFromTheMetadata() throws Exception {
		// Without ODataVersion in the URL, the driver takes the version from $metadata.
		BaseConnection c = (BaseConnection) DriverManager.getConnection(url.replace("ODataVersion=4.0;", ""));
		try {
			assertEquals(1, StatementFactory.createStatement(c).executeUpdate("INSERT INTO Customers (ID, Name) VALUES (9, 'Ida')"));
			ResultSet rs = StatementFactory.createStatement(c).executeQuery("SELECT Name FROM Customers WHERE ID = 9");
			assertTrue(rs.next());
			assertEquals("Ida", rs.getString(1));
			// a batch: the refused row is a BatchUpdateException with the service's message, the others are written
			PreparedStatement batch = StatementFactory.createPreparedStatement("INSERT INTO Customers (ID, Name) VALUES (?, 'Kit')", c);
			// ID 1 already exists on the service, so the middle insert is refused.
			for (int id : new int[] { 30, 1, 31 }) {
				batch.setInt(1, id);
				batch.addBatch();
			}
			BatchUpdateException e = assertThrows(BatchUpdateException.class, batch::executeBatch);
			assertTrue(e.getMessage().contains("An entity with this key already exists."), e.getMessage());
			// The refused row is EXECUTE_FAILED, and the rows on either side still count 1.
			assertArrayEquals(new int[] { 1, Statement.EXECUTE_FAILED, 1 }, e.getUpdateCounts());
			ResultSet kit = StatementFactory.createStatement(c).executeQuery("SELECT ID FROM Customers WHERE Name = 'Kit' ORDER BY ID");
			// Exactly IDs 30 and 31 carry the name Kit, in that order.
			assertTrue(kit.next() && kit.getInt(1) == 30 && kit.next() && kit.getInt(1) == 31 && !kit.next());
		} finally {
			c.close();
		}
	}
}
