/*
 * Tests the SQL layer below the script engine: IdentifierUtil parsing and its errors, binding of
 * prepared-statement parameters, result sets built from rows and column rows, QueryExecutor's row
 * cap, and QueryResultCursor. connect opens a driver connection whose URL names localhost on port
 * 1. Tests use it for its internal ODataConnection, or expect execution to fail and then inspect
 * what was built.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SQL layer short of the script engine: parser rules and errors, parameter binding, result sets, rowLimit. */
class SqlLayerTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void quietDerby() {
		// Set before any connection, so Derby writes its log into the temporary directory.
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
	}

	static BaseConnection connect() throws SQLException {
		return (BaseConnection) DriverManager.getConnection("jdbc:odata:Url=http://localhost:1/odata;Location=" + dir.resolve("loc"));
	}

	// J5 (parse half): a SELECT becomes the query the table scripts read.
	@Test
	void selectBecomesTheScriptQuery() {
		// Bracketed names lose their brackets, >= becomes ge, = becomes eq, AND becomes and, DESC
		// becomes desc, and TOP 5 becomes limit 5.
		IdentifierUtil s = IdentifierUtil.parse("select top 5 Name, [Unit Price] from Orders where Qty >= 3 and City = 'Köln' order by Name desc, Qty");
		assertEquals("SELECT", s.kind);
		Hashtable p = s.getQueryParams();
		assertEquals("Orders", p.get("table"));
		assertEquals("Name,Unit Price", p.get("ODataSelect"));
		assertEquals("Qty ge 3 and City eq 'Köln'", p.get("ODataFilter"));
		assertEquals("Name desc,Qty", p.get("ODataOrderBy"));
		assertEquals("5", p.get("limit"));
		// Columns named in WHERE don't become query parameters of their own.
		assertNull(p.get("Qty"));
		// A trailing semicolon is accepted, * sets no ODataSelect, and LIMIT and OFFSET fill limit
		// and offset.
		Hashtable all = IdentifierUtil.parse("SELECT * FROM Orders LIMIT 10 OFFSET 20;").getQueryParams();
		assertNull(all.get("ODataSelect"));
		assertEquals(Arrays.asList("10", "20"), Arrays.asList(all.get("limit"), all.get("offset")));
	}

	@Test
	void nonSelectStatementsKeepTheirKindOnly() {
		IdentifierUtil s = IdentifierUtil.parse("TRUNCATE TABLE Orders");
		assertEquals("TRUNCATE", s.kind);
		// Other statement kinds have no select part, but their text is kept unchanged.
		assertNull(s.getSelectStatement());
		assertEquals("TRUNCATE TABLE Orders", s.getQueryText());
	}

	@Test
	void malformedSqlNamesTheUnexpectedToken() {
		// Each case pairs a statement with the token its error must name; an unterminated string
		// is named with its opening quote.
		String[][] cases = {
			{ "SELECT * Orders", "Orders" },
			{ "SELECT * FROM", "" },
			{ "SELECT * FROM Orders WHERE Qty ~ 3", "~" },
			{ "SELECT * FROM Orders WHERE Name = 'open", "'open" },
			{ "SELECT * FROM Orders LIMIT x", "x" },
			{ "SELECT * FROM Orders ORDER Name", "Name" },
			{ "SELECT * FROM Orders extra", "extra" },
			{ "  ", "" },
		};
		for (String[] c : cases) {
			// The SQL is passed as the failure message, so a failing case shows which input broke.
			RsbException e = assertThrows(RsbException.class, () -> IdentifierUtil.parse(c[0]), c[0]);
			assertEquals("Unexpected token encountered: [" + c[1] + "].", e.getMessage(), c[0]);
		}
	}

	@Test
	void malformedSqlFailsWhenPrepared() throws Exception {
		try (BaseConnection conn = connect()) {
			// Parsing happens when the statement is prepared, so bad SQL fails before any
			// execution.
			SQLException e = assertThrows(SQLException.class, () -> StatementFactory.createPreparedStatement("SELECT FROM", conn));
			assertEquals("Unexpected token encountered: [FROM].", e.getMessage());
		}
	}

	// Values bound to ? go into the query as OData literals (quotes doubled), never into SQL text.
	@Test
	void parametersAreBoundIntoTheQuery() throws Exception {
		try (BaseConnection conn = connect()) {
			PreparedStatement ps = StatementFactory.createPreparedStatement("SELECT Name FROM Orders WHERE Name = ? AND Qty > ? AND Paid = ?", conn);
			ps.setString(1, "O'Brien");
			ps.setInt(2, 5);
			// The unset third parameter is named by its 1-based index.
			SQLException unbound = assertThrows(SQLException.class, ps::executeQuery);
			assertEquals("No value was given for parameter 3.", unbound.getMessage());
			// There are only three placeholders, so index 4 is refused.
			assertThrows(SQLException.class, () -> ps.setString(4, "x"));
			ps.setNull(3, Types.BOOLEAN);
			// Execution still fails, and the query it built is then read back from the script
			// source.
			assertThrows(SQLException.class, ps::executeQuery);
			IdentifierUtil sent = conn.getInternalConnection().scriptSource.getScript();
			// The quote in O'Brien is doubled, > becomes gt, and the NULL bound as a boolean
			// becomes the literal null.
			assertEquals("Name eq 'O''Brien' and Qty gt 5 and Paid eq null", sent.getQueryParams().get("ODataFilter"));
		}
	}

	/**
	 * Three column rows for Orders: int, string and decimal. The Id row, with both flags true, is
	 * the one expected to be non-nullable.
	 */
	static List<Item> columns() throws Exception {
		return new ArrayList<Item>(Arrays.asList(
			ColumnInfo2.buildColumnRow("Orders", "Id", 0, "int", true, true),
			ColumnInfo2.buildColumnRow("Orders", "Name", 1, "string", false, false),
			ColumnInfo2.buildColumnRow("Orders", "Price", 2, "decimal", false, false)));
	}

	static Item row(String id, String name, String price) {
		Item r = RowFactory.newRow();
		r.setValue("Id", id);
		r.setValue("Name", name);
		// A null price leaves Price unset, so it reads as SQL NULL.
		if (price != null) r.setValue("Price", price);
		return r;
	}

	@Test
	void resultSetReadsRowsByTheColumnRows() throws Exception {
		try (BaseConnection conn = connect()) {
			ResultSet rs = StatementFactory.createResultSet(Arrays.asList(row("1", "Ann", "2.50"), row("2", "Bob", null)), columns(), conn.getInternalConnection());
			ResultSetMetaData md = rs.getMetaData();
			assertEquals(3, md.getColumnCount());
			assertEquals("Name", md.getColumnName(2));
			assertEquals(Types.INTEGER, md.getColumnType(1));
			assertEquals("decimal", md.getColumnTypeName(3));
			assertEquals("java.math.BigDecimal", md.getColumnClassName(3));
			assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
			assertEquals("Orders", md.getTableName(1));
			// Column numbers run from 1 to 3, so 4 is refused.
			assertThrows(SQLException.class, () -> md.getColumnName(4));
			// Reading before the first next() is refused.
			assertThrows(SQLException.class, () -> rs.getString(1));
			assertTrue(rs.next());
			// Labels match regardless of case, and an int column gives an Integer object.
			assertEquals(1, rs.getInt("id"));
			assertEquals(Integer.valueOf(1), rs.getObject(1));
			// A decimal column gives a BigDecimal that keeps the scale of 2.50.
			assertEquals(new BigDecimal("2.50"), rs.getObject("Price"));
			assertFalse(rs.wasNull());
			// Ann can't be read as an int, and an unknown label is refused.
			assertThrows(SQLException.class, () -> rs.getInt("Name"));
			assertThrows(SQLException.class, () -> rs.getString("Missing"));
			assertTrue(rs.next());
			assertEquals(2, rs.getRow());
			assertNull(rs.getBigDecimal(3));
			assertTrue(rs.wasNull());
			// getDouble on a NULL returns 0.0.
			assertEquals(0.0, rs.getDouble(3));
			assertFalse(rs.next());
			// Once past the last row, next() keeps returning false.
			assertFalse(rs.next());
		}
	}

	// rowLimit (the trial cap) cuts the rows and stops paging; -1 keeps all.
	@Test
	void rowLimitCutsRowsAndStopsPaging() throws Exception {
		try (BaseConnection conn = connect()) {
			ODataConnection c = conn.getInternalConnection();
			List<Item> rows = Arrays.asList(row("1", "a", null), row("2", "b", null), row("3", "c", null));
			ActiveScript active = new ActiveScript();
			active.nextPage = new NextPageState();
			QueryExecutor ex = new QueryExecutor(c);
			// With the cap unchanged, all three rows pass and the next-page state is kept.
			assertEquals(3, ex.cut(rows, active).size());
			assertNotNull(active.nextPage);
			c.rowLimit = 2;
			assertEquals(2, ex.cut(rows, active).size());
			// A cap of 2 drops the third row and clears nextPage, so no further page is requested.
			assertNull(active.nextPage);
		}
	}

	// a procedure's rows: a field with several values gives the columns name#, name#1, name#2; '*' stands alone
	@Test
	void queryResultCursorExpandsFieldsWithSeveralValues() throws Exception {
		try (BaseConnection conn = connect()) {
			Item r = new RowWrapper(new ItemData());
			r.setValue("Name", "Ann");
			r.setAttribute("Tag#", "x");
			r.setAttribute("Tag#", "y");
			QueryResultCursor cursor = new QueryResultCursor("Proc", new ArrayList<String>(), List.of(r), conn.getInternalConnection());
			ResultSetMetaData md = ((ResultSet) cursor.getResultSet()).getMetaData();
			List<String> names = new ArrayList<>();
			for (int i = 1; i <= md.getColumnCount(); i++) names.add(md.getColumnName(i));
			assertEquals(List.of("Name", "Tag#", "Tag#1", "Tag#2"), names);
			assertTrue(cursor.advance());
			// getValue counts columns from 0, so 0 is Name.
			assertEquals("Ann", cursor.getValue(0));
			assertFalse(cursor.advance());
			// * together with another column is refused when the cursor is built.
			ConnectionException e = assertThrows(ConnectionException.class, () -> new QueryResultCursor("Proc", List.of("*", "Name"), List.of(r), conn.getInternalConnection()));
			assertEquals("'*' must be the only column in the query when used.", e.getMessage());
		}
	}
}
