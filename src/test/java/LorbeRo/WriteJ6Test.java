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
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(2, "u", "p");
		url = "jdbc:odata:Url=http://127.0.0.1:" + stub.start(0) + "/;User=u;Password=p;ODataVersion=4.0;DataFormat=JSON;UseIdUrl=false;Location=" + dir.resolve("loc");
		conn = (BaseConnection) DriverManager.getConnection(url);
	}

	@AfterAll
	static void stop() throws Exception {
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
		return assertThrows(SQLException.class, () -> StatementFactory.createStatement(c).executeUpdate(sql)).getMessage().trim().split("\n")[0];
	}

	@Test
	void insertUpdateAndDeletesChangeTheServicesRows() throws Exception {
		PreparedStatement ins = StatementFactory.createPreparedStatement("INSERT INTO Products (SKU, Title, Price) VALUES (?, 'Glue', 2.5)", conn);
		ins.setString(1, "D-4");
		assertFalse(ins.execute());
		assertEquals(1, ins.getUpdateCount());
		ResultSet key = ins.getGeneratedKeys();
		assertTrue(key.next());
		assertEquals("SKU", key.getMetaData().getColumnName(1));
		assertEquals("D-4", key.getString(1));
		assertEquals("D-4", conn.getInternalConnection().functionRegistry.get("SCOPE_IDENTITY").handle(null, null, new String[0], new String[0]));
		PreparedStatement upd = StatementFactory.createPreparedStatement("UPDATE Products SET Title = ? WHERE SKU = 'D-4'", conn);
		upd.setString(1, "Tape");
		assertEquals(1, upd.executeUpdate());
		Statement st = StatementFactory.createStatement(conn);
		assertEquals(1, st.executeUpdate("DELETE FROM Products WHERE SKU = 'A-1'"));
		assertEquals(2, st.executeUpdate("DELETE FROM Products WHERE Price > 4"));
		PreparedStatement batch = StatementFactory.createPreparedStatement("INSERT INTO Products (SKU, Title) VALUES (?, ?)", conn);
		for (String sku : new String[] { "E-5", "F-6" }) {
			batch.setString(1, sku);
			batch.setString(2, "Clip");
			batch.addBatch();
		}
		assertArrayEquals(new int[] { 1, 1 }, batch.executeBatch());
		assertEquals(List.of("D-4|Tape", "E-5|Clip", "F-6|Clip"), products());
	}

	@Test
	void writesTheCodeRefusesGiveItsErrors() throws Exception {
		assertEquals("Invalid column name 'Fax'.", error(conn, "INSERT INTO Products (SKU, Fax) VALUES ('E-5', '1')"));
		assertEquals("The id of the entity to update must be specified.", error(conn, "UPDATE Products SET Title = 'x' WHERE SKU = 'ZZ'"));
		BaseConnection readonly = (BaseConnection) DriverManager.getConnection(url + ";Readonly=true");
		try {
			assertEquals("The connection is read-only: INSERT is refused.", error(readonly, "INSERT INTO Products (SKU) VALUES ('G-7')"));
			assertEquals("The connection is read-only: DELETE is refused.", error(readonly, "DELETE FROM Products"));
		} finally {
			readonly.close();
		}
		assertFalse(products().toString().contains("G-7"));
	}

	// with UseIdUrl's default an entity is named by its id URL (@odata.id), the column Id, and the key ID shows as ID2
	@Test
	void defaultUseIdUrlWritesByTheEntitysId() throws Exception {
		BaseConnection c = (BaseConnection) DriverManager.getConnection(url.replace(";UseIdUrl=false", ""));
		try {
			Statement st = StatementFactory.createStatement(c);
			assertEquals(1, st.executeUpdate("UPDATE Customers SET City = 'Oslo' WHERE ID2 = 4"));
			String id = url.substring(url.indexOf('=') + 1, url.indexOf(';')) + "Customers(4)";
			ResultSet rs = st.executeQuery("SELECT Id, Name, City FROM Customers WHERE Id = '" + id + "'");
			assertTrue(rs.next());
			assertEquals(id + "|Dave|Oslo", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
			assertEquals(1, st.executeUpdate("DELETE FROM Customers WHERE ID2 = 4"));
			assertFalse(st.executeQuery("SELECT Name FROM Customers WHERE ID2 = 4").next());
		} finally {
			c.close();
		}
	}

	// without ODataVersion the version is the one $metadata gives (4.0), so DataFormat=JSON sends JSON
	@Test
	void theVersionComesFromTheMetadata() throws Exception {
		BaseConnection c = (BaseConnection) DriverManager.getConnection(url.replace("ODataVersion=4.0;", ""));
		try {
			assertEquals(1, StatementFactory.createStatement(c).executeUpdate("INSERT INTO Customers (ID, Name) VALUES (9, 'Ida')"));
			ResultSet rs = StatementFactory.createStatement(c).executeQuery("SELECT Name FROM Customers WHERE ID = 9");
			assertTrue(rs.next());
			assertEquals("Ida", rs.getString(1));
		} finally {
			c.close();
		}
	}
}
