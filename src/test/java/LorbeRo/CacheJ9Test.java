package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import stubs.ODataStub;

/**
 * Job J9: the cache database through DriverManager against the stand-in (pages of 2 rows), with
 * the statements behind the key check: AutoCache mirrors, Offline reads back with the stand-in
 * stopped, QueryCache, the CACHE statement and the change log (ReplicationLogFolder).
 */
class CacheJ9Test {
	@TempDir Path dir;
	ODataStub stub;
	String url;

	@BeforeEach
	void start() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(2, "u", "p");
		url = "jdbc:odata:Url=http://127.0.0.1:" + stub.start(0) + "/;User=u;Password=p;ODataVersion=4.0;DataFormat=JSON;UseIdUrl=false;Location="
			+ dir.resolve("loc") + ";CacheLocation=" + dir.resolve("cache") + ";CacheMetadata=true";
	}

	@AfterEach
	void stop() {
		if (stub != null) stub.stop();
	}

	void stopService() {
		stub.stop();
		stub = null;
	}

	/** Runs the SQL on a new connection with the extra settings: each row as its values joined by ",". */
	List<String> rows(String settings, String... sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (BaseConnection conn = (BaseConnection) DriverManager.getConnection(url + settings)) {
			for (String s : sql) {
				Statement st = StatementFactory.createStatement(conn);
				if (!st.execute(s)) continue;
				ResultSet rs = st.getResultSet();
				while (rs.next()) {
					StringBuilder row = new StringBuilder();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(i > 1 ? "," : "").append(rs.getString(i));
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}

	@Test
	void autoCacheMirrorsEveryPageThatOfflineReadsBackWithTheServiceStopped() throws Exception {
		List<String> online = rows(";AutoCache=true", "SELECT * FROM Customers");
		assertEquals(5, online.size());
		stopService();

		assertEquals(online, rows(";Offline=true", "SELECT * FROM Customers"));
		assertEquals(List.of("3,Carol", "1,Alice"), rows(";Offline=true", "SELECT ID, Name FROM Customers WHERE City = 'Berlin' ORDER BY Name DESC"));
	}

	// QueryCache=60: the same query within 60 seconds needs no service; another query does.
	@Test
	void queryCacheAnswersOnlyTheRepeatedQuery() throws Exception {
		try (BaseConnection conn = (BaseConnection) DriverManager.getConnection(url + ";QueryCache=60")) {
			String sql = "SELECT Amount FROM Orders WHERE CustomerID = 1";
			List<String> first = column(StatementFactory.createStatement(conn).executeQuery(sql));
			assertEquals(2, first.size());
			stopService();
			assertEquals(first, column(StatementFactory.createStatement(conn).executeQuery(sql)));
			assertThrows(SQLException.class, () -> StatementFactory.createStatement(conn).executeQuery("SELECT Amount FROM Orders WHERE CustomerID = 2"));
		}
	}

	static List<String> column(ResultSet rs) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next()) values.add(rs.getString(1));
		return values;
	}

	// CACHE fills the cache without AutoCache; with AutoCache a row read again replaces its cached row
	// by its key and a deleted row leaves the cache; each change set is one .log file of ReplicationLogFolder.
	@Test
	void cacheStatementUpdatesAndDeletesGoToTheCacheAndTheChangeLog() throws Exception {
		String log = ";ReplicationLogFolder=" + dir.resolve("logs");
		rows(log, "CACHE SELECT * FROM Products");
		rows(log + ";AutoCache=true", "UPDATE Products SET Title = 'Quire' WHERE SKU = 'B-2'", "SELECT * FROM Products WHERE SKU = 'B-2'",
			"DELETE FROM Products WHERE SKU = 'A-1'");
		stopService();

		assertEquals(List.of("B-2,Quire,4.25", "C-3,Ink,9.0"), rows(";Offline=true", "SELECT * FROM Products"));
		assertEquals(List.of(
			"CREATE TABLE \"PRODUCTS\" (\"SKU\" VARCHAR(20), \"TITLE\" VARCHAR(2000), \"PRICE\" DOUBLE);",
			"INSERT OR REPLACE INTO [Products] (SKU,Title,Price) VALUES ('A-1','Pen',1.5);",
			"INSERT OR REPLACE INTO [Products] (SKU,Title,Price) VALUES ('B-2','Paper',4.25);",
			"INSERT OR REPLACE INTO [Products] (SKU,Title,Price) VALUES ('C-3','Ink',9.0);",
			"INSERT OR REPLACE INTO [Products] (SKU,Title,Price) VALUES ('B-2','Quire',4.25);",
			"DELETE FROM [Products] WHERE SKU='A-1';"), logLines());
	}

	/** The lines of the change log's files, in order. */
	List<String> logLines() throws Exception {
		List<String> lines = new ArrayList<String>();
		try (Stream<Path> files = Files.list(dir.resolve("logs")).sorted()) {
			for (Path f : (Iterable<Path>) files::iterator) lines.addAll(Files.readAllLines(f));
		}
		return lines;
	}

	// decimals keep their fraction in the cache; a date-time column goes to the change log on the 24-hour clock
	@Test
	void cacheKeepsDecimalFractionsAndLogsDateTimes() throws Exception {
		String log = ";ReplicationLogFolder=" + dir.resolve("logs");
		rows(log, "INSERT INTO Orders (OrderID, CustomerID, Placed) VALUES (14, 1, '2023-12-31T23:59:00Z')", "CACHE SELECT OrderID, Placed FROM Orders",
			"CACHE SELECT * FROM Orders");
		stopService();

		String amount = rows(";Offline=true", "SELECT Amount FROM Orders WHERE OrderID = 10").get(0);
		assertEquals(0, new java.math.BigDecimal("25.50").compareTo(new java.math.BigDecimal(amount)), amount);
		assertTrue(logLines().contains("INSERT OR REPLACE INTO [Orders] (OrderID,Placed) VALUES (14,'2023-12-31 23:59:00');"));
	}
}
