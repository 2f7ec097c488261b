/*
 * Runs the daemon end to end: each test starts an ODataStub HTTP service, points a DaemonBase at
 * it through a connection string, marks it licensed, starts its server and talks to it with the
 * MariaDB JDBC driver over the MySQL protocol. The statements check the daemon's answers to SHOW,
 * SET, SELECT, INSERT, UPDATE, DELETE, CALL and prepared statements, how read-only mode and parse
 * errors come back as SQL errors with MySQL codes, and how date-time and boolean values are
 * encoded. connect does the common setup; stop shuts down the daemon server and then the service
 * after each test, as both hold open ports.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.ODataStub;

/** D1: the daemon's MySQL-protocol server, behind the licence check, through MariaDB Connector/J. */
class DaemonServerTest {
  /**
   * Each test gets its own directory for the Location option.
   */
  @TempDir Path dir;
  /**
   * Set only by connect; tests that build their own daemon leave these null, so stop skips them.
   */
  private ODataStub stub;
  private DaemonBase daemon;

  /** A MariaDB Connector/J connection to a daemon behind the licence check, on the stand-in; options: more connection options. */
  private Connection connect(String options) throws Exception {
    stub = new ODataStub(2, "u", "p");
    daemon = new DaemonBase();
    // The service's port from start goes into the URL; options come after Location, so they must
    // begin with ';', as ";Readonly=true" does.
    daemon.connectionString = "Url=http://127.0.0.1:" + stub.start(0) + "/;User=u;Password=p;ODataVersion=4.0;DataFormat=JSON;UseIdUrl=false;Location=" + dir.resolve("loc") + options;
    daemon.licensed = true;
    daemon.start();
    // The database name matches the single one SHOW DATABASES lists.
    return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + daemon.server.getPort() + "/OData", "user", "secret");
  }

  @AfterEach
  void stop() throws Exception {
    if (daemon != null) daemon.server.stop();
    if (stub != null) stub.stop();
  }

  private static List<String> column(ResultSet rs, int i) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) values.add(rs.getString(i));
    return values;
  }

  @Test
  void mariaDbClientRunsStatementsOnTheDaemon() throws Exception {
    DaemonBase daemon = new DaemonBase();
    CommandLine line = CommandLineRunner.parse(new String[] { "-port", "0", "-connection", "Url=http://127.0.0.1:1/" });
    // With the licence flag unset and a URL nothing answers on, run throws and the server is never
    // created.
    assertThrows(Exception.class, () -> CommandLineRunner.run(daemon, line, "daemon"));
    assertNull(daemon.server);

    ODataStub stub = new ODataStub(2, "u", "p");
    daemon.connectionString = "Url=http://127.0.0.1:" + stub.start(0) + "/;User=u;Password=p;ODataVersion=4.0;DataFormat=JSON;UseIdUrl=false;Location=" + dir.resolve("loc");
    daemon.licensed = true;
    daemon.start();
    String url = "jdbc:mariadb://127.0.0.1:" + daemon.server.getPort() + "/OData";
    try (Connection c = DriverManager.getConnection(url, "user", "secret"); Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SHOW DATABASES");
      assertTrue(rs.next());
      assertEquals("Database", rs.getMetaData().getColumnLabel(1));
      assertEquals("OData", rs.getString(1));
      assertFalse(rs.next());

      // SET reports 0 rows; the user variable stays in the session and is read again after the
      // errors below.
      assertEquals(0, s.executeUpdate("SET @v = 1"));
      rs = s.executeQuery("SELECT @v");
      assertTrue(rs.next());
      assertEquals("1", rs.getString(1));

      rs = s.executeQuery("SHOW TABLES");
      List<String> tables = new ArrayList<String>();
      while (rs.next()) tables.add(rs.getString(1));
      // containsAll rather than equality, so further tables from the service do not fail the test.
      assertTrue(tables.containsAll(List.of("Customers", "Orders", "Products")), tables.toString());
      rs = s.executeQuery("SHOW COLUMNS FROM Customers");
      assertTrue(rs.next());
      assertEquals("ID", rs.getString("Field"));
      assertEquals("PRI", rs.getString("Key"));
      rs = s.executeQuery("SELECT ID, Name FROM Customers WHERE City = 'Berlin'");
      assertTrue(rs.next());
      assertEquals("Alice", rs.getString("Name"));
      assertTrue(rs.next());
      assertEquals(3, rs.getInt("ID"));
      assertFalse(rs.next());

      // The row is inserted, renamed, read back and deleted, leaving Products as it was.
      assertEquals(1, s.executeUpdate("INSERT INTO Products (SKU, Title, Price) VALUES ('D-4', 'Glue', 2.5)"));
      assertEquals(1, s.executeUpdate("UPDATE Products SET Title = 'Tape' WHERE SKU = 'D-4'"));
      rs = s.executeQuery("SELECT Title FROM Products WHERE SKU = 'D-4'");
      assertTrue(rs.next());
      assertEquals("Tape", rs.getString(1));
      assertEquals(1, s.executeUpdate("DELETE FROM Products WHERE SKU = 'D-4'"));
      assertFalse(s.executeQuery("SELECT Title FROM Products WHERE SKU = 'D-4'").next());

      SQLException e = assertThrows(SQLException.class, () -> s.execute("FROB the table"));
      assertTrue(e.getMessage().contains("Unrecognized keyword: 'FROB'."), e.getMessage());
      // 1064 is MySQL's syntax-error code, which the driver passes through as the error code.
      assertEquals(1064, e.getErrorCode());
      e = assertThrows(SQLException.class, () -> s.execute("SELECT FROM WHERE"));
      assertTrue(e.getMessage().contains("Unexpected token encountered: [FROM]."), e.getMessage());

      // The session and its variables outlive the failed statements.
      rs = s.executeQuery("SELECT @v");
      assertTrue(rs.next());
      assertEquals("1", rs.getString(1));
    } finally {
      daemon.server.stop();
      stub.stop();
    }
  }

  // the driver's SQL doubles a quote in a literal and takes backslashes as they are; the daemon says so (NO_BACKSLASH_ESCAPES), so Connector/J's ? values arrive whole
  @Test
  void preparedStatementsSendTheirValues() throws Exception {
    try (Connection c = connect("")) {
      PreparedStatement insert = c.prepareStatement("INSERT INTO Products (SKU, Title, Price) VALUES (?, ?, ?)");
      insert.setString(1, "E-5");
      // The value holds single quotes, a backslash and double quotes, which must all arrive
      // unchanged.
      insert.setString(2, "O'Brien's \\ \"pen\"");
      insert.setDouble(3, 1.25);
      assertEquals(1, insert.executeUpdate());
      PreparedStatement select = c.prepareStatement("SELECT SKU, Price FROM Products WHERE Title = ?");
      select.setString(1, "O'Brien's \\ \"pen\"");
      ResultSet rs = select.executeQuery();
      assertTrue(rs.next());
      assertEquals("E-5", rs.getString(1));
      assertEquals(1.25, rs.getDouble(2));

      PreparedStatement update = c.prepareStatement("UPDATE Products SET Title = ? WHERE SKU = ?");
      update.setString(1, "It's");
      update.setString(2, "E-5");
      assertEquals(1, update.executeUpdate());
      PreparedStatement delete = c.prepareStatement("DELETE FROM Products WHERE SKU = ?");
      delete.setString(1, "E-5");
      assertEquals(1, delete.executeUpdate());
      // Three rows again, so the delete removed exactly the new row.
      assertEquals(List.of("A-1", "B-2", "C-3"), column(c.createStatement().executeQuery("SELECT SKU FROM Products"), 1));
    }
  }

  @Test
  void aReadonlyConnectionRefusesWritesAndTheSessionGoesOn() throws Exception {
    try (Connection c = connect(";Readonly=true"); Statement s = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO Products (SKU) VALUES ('G-7')"));
      assertTrue(e.getMessage().endsWith("The connection is read-only: INSERT is refused."), e.getMessage());
      // The refusal arrives as MySQL error 1105, a general error, rather than as a syntax error.
      assertEquals(1105, e.getErrorCode());
      PreparedStatement delete = c.prepareStatement("DELETE FROM Products WHERE SKU = ?");
      delete.setString(1, "A-1");
      e = assertThrows(SQLException.class, delete::executeUpdate);
      assertTrue(e.getMessage().endsWith("The connection is read-only: DELETE is refused."), e.getMessage());
      // Neither write changed the data, and the same session still answers queries.
      assertEquals(List.of("A-1", "B-2", "C-3"), column(s.executeQuery("SELECT SKU FROM Products"), 1));
    }
  }

  // date-times go as yyyy-mm-dd hh:mm:ss with 0 decimals (not the service's 2024-01-05T10:00:00Z, scale 255), booleans as 1 and 0
  @Test
  void dateTimeAndBooleanColumnsReadAsMySqlValues() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT OrderID, Placed FROM Orders WHERE OrderID = 10");
      assertTrue(rs.next());
      assertEquals("2024-01-05 10:00:00", rs.getString("Placed"));
      assertEquals(Timestamp.valueOf("2024-01-05 10:00:00"), rs.getTimestamp("Placed"));
      rs = s.executeQuery("SELECT Vip FROM Customers WHERE City = 'Berlin'");
      assertTrue(rs.next());
      assertTrue(rs.getBoolean(1));
      assertTrue(rs.next());
      // The second Berlin customer has no Vip value, so it reads as SQL NULL.
      assertNull(rs.getObject(1));
    }
  }

  @Test
  void showLikeShowCreateTableAndSetWithScopeKeywords() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      // LIKE filters the table list by pattern, leaving only Customers.
      assertEquals(List.of("Customers"), column(s.executeQuery("SHOW TABLES LIKE 'C%'"), 1));
      assertEquals(List.of("Name"), column(s.executeQuery("SHOW COLUMNS FROM Customers LIKE 'N%'"), 1));
      ResultSet rs = s.executeQuery("SHOW CREATE TABLE Products");
      assertTrue(rs.next());
      assertEquals("Products", rs.getString("Table"));
      assertTrue(rs.getString("Create Table").startsWith("CREATE TABLE `Products`"));

      // The driver's isolation call must go through without an error before the SETs below run.
      c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      s.execute("SET SESSION autocommit = 0");
      assertEquals(List.of("0"), column(s.executeQuery("SELECT @@autocommit"), 1));
      s.execute("SET GLOBAL sql_mode = 'ANSI'");
      // A GLOBAL assignment is read back through @@global.
      assertEquals(List.of("ANSI"), column(s.executeQuery("SELECT @@global.sql_mode"), 1));
    }
  }

  // SHOW COLUMNS takes size and nullability from $metadata; SET takes a signed number whole and refuses a missing value
  @Test
  void showColumnsSizesAndSetWithSignedOrMissingValue() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SHOW COLUMNS FROM Customers LIKE 'Name'");
      assertTrue(rs.next());
      assertEquals("varchar(50) NO", rs.getString("Type") + " " + rs.getString("Null"));
      s.execute("SET @n = -4");
      assertEquals(List.of("-4"), column(s.executeQuery("SELECT @n"), 1));
      // A SET with no value fails and leaves the earlier variable as it was.
      assertThrows(SQLException.class, () -> s.execute("SET @f ="));
      assertEquals(List.of("-4"), column(s.executeQuery("SELECT @n"), 1));
    }
  }

  @Test
  void callRunsTheFunctionImport() throws Exception {
    ODataStub stub = new ODataStub(0, "u", "p");
    DaemonBase daemon = new DaemonBase();
    daemon.connectionString = "Url=http://127.0.0.1:" + stub.start(0) + "/;User=u;Password=p;Location=" + dir.resolve("loc");
    daemon.licensed = true;
    daemon.start();
    try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + daemon.server.getPort() + "/OData", "user", "secret");
        ResultSet rs = c.createStatement().executeQuery("CALL OrderTotal(1)")) {
      assertTrue(rs.next());
      // The function import's result comes back as one row in a column labelled value, with two
      // decimals.
      assertEquals("30.00", rs.getString("value"));
      assertFalse(rs.next());
    } finally {
      // This test built its own daemon and service, so it stops them here; the fields that stop
      // uses stay null.
      daemon.server.stop();
      stub.stop();
    }
  }
}
