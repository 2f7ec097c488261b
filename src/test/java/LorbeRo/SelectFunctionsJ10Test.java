/*
 * Runs SELECT statements with scalar functions through a JDBC connection, with SupportEnhancedSQL
 * on, to a local ODataStub server. The tests check the computed values per row, the result column
 * names and types, and the error messages for bad calls. Both tests share the connection and the
 * stub, which are closed after them.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.*;
import java.util.List;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import stubs.ODataStub;

/** Job J10: SQL functions in the select list, computed per row of the OData stand-in. */
class SelectFunctionsJ10Test {
	@TempDir static Path dir;
	static ODataStub stub;
	static BaseConnection conn;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(2, "u", "p");
		int port = stub.start(0);
		conn = (BaseConnection) DriverManager.getConnection("jdbc:odata:Url=http://127.0.0.1:" + port
				+ "/;User=u;Password=p;SupportEnhancedSQL=true;Location=" + dir.resolve("loc"));
	}

	@AfterAll
	static void stop() throws Exception {
		conn.close();
		stub.stop();
	}

	static ResultSet query(String sql) throws SQLException {
		// Each query runs on a new statement from StatementFactory.
		return StatementFactory.createStatement(conn).executeQuery(sql);
	}

	@Test
	void functionsAreComputedFromEveryRowOfEveryPage() throws Exception {
		ResultSet rs = query("SELECT UPPER(Title) AS T, CEILING(Price), FLOOR(Price), TAN(Price), LEFTPAD(SKU, 5, '*'),"
				+ " PATINDEX('%p_r%', Title), CAST(Price AS VARCHAR), DATETIMEFROMPARTS(2024, 2, 29, 13, 5, 9, 7) FROM Products");
		ResultSetMetaData md = rs.getMetaData();
		assertEquals("T", md.getColumnName(1));
		// An unaliased function column is named by its own text.
		assertEquals("CEILING(Price)", md.getColumnName(2));
		assertEquals(Types.INTEGER, md.getColumnType(2));
		assertEquals(Types.TIMESTAMP, md.getColumnType(8));
		// Only the first seven columns are compared as strings here; column 8 is compared as a
		// Timestamp below. For example, Price 4.25 gives CEILING 5 and FLOOR 4, PATINDEX('%p_r%')
		// on PAPER gives 3, and SKU "B-2" is padded with '*' to "B-2**".
		String[][] expected = {{"PEN", "2", "1", Math.tan(1.5) + "", "A-1**", "0", "1.5"},
				{"PAPER", "5", "4", Math.tan(4.25) + "", "B-2**", "3", "4.25"},
				{"INK", "9", "9", Math.tan(9.0) + "", "C-3**", "0", "9.0"}};
		for (String[] row : expected) {
			assertTrue(rs.next());
			for (int i = 0; i < row.length; i++) assertEquals(row[i], rs.getString(i + 1), md.getColumnName(i + 1));
			// The seventh part, 7, becomes .007 seconds, and the same value is expected on every
			// row.
			assertEquals(Timestamp.valueOf("2024-02-29 13:05:09.007"), rs.getTimestamp(8));
		}
		assertFalse(rs.next());
	}

	@Test
	void wrongCallsGiveTheCodesErrors() {
		// Each pair holds a bad call and the exact SQLException message it must raise.
		for (List<String> c : List.of(List.of("UPPER()", "You must set one parameter."),
				List.of("FLOOR(Price, 1)", "The function FLOOR has too many inputs. Input a maximum of 1 inputs."),
				List.of("NOSUCH(Price)", "The function NOSUCH is not a recognized OData function."))) {
			assertEquals(c.get(1), assertThrows(SQLException.class, () -> query("SELECT " + c.get(0) + " FROM Products")).getMessage());
		}
	}
}
