package LorbeRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.ODataStub;

/** D1: the daemon's MySQL-protocol server, behind the licence check, through MariaDB Connector/J. */
class DaemonServerTest {
  @TempDir Path dir;

  @Test
  void mariaDbClientRunsStatementsOnTheDaemon() throws Exception {
    DaemonBase daemon = new DaemonBase();
    CommandLine line = CommandLineRunner.parse(new String[] { "-port", "0", "-connection", "Url=http://127.0.0.1:1/" });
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

      assertEquals(0, s.executeUpdate("SET @v = 1"));
      rs = s.executeQuery("SELECT @v");
      assertTrue(rs.next());
      assertEquals("1", rs.getString(1));

      rs = s.executeQuery("SHOW TABLES");
      List<String> tables = new ArrayList<String>();
      while (rs.next()) tables.add(rs.getString(1));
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

      assertEquals(1, s.executeUpdate("INSERT INTO Products (SKU, Title, Price) VALUES ('D-4', 'Glue', 2.5)"));
      assertEquals(1, s.executeUpdate("UPDATE Products SET Title = 'Tape' WHERE SKU = 'D-4'"));
      rs = s.executeQuery("SELECT Title FROM Products WHERE SKU = 'D-4'");
      assertTrue(rs.next());
      assertEquals("Tape", rs.getString(1));
      assertEquals(1, s.executeUpdate("DELETE FROM Products WHERE SKU = 'D-4'"));
      assertFalse(s.executeQuery("SELECT Title FROM Products WHERE SKU = 'D-4'").next());

      SQLException e = assertThrows(SQLException.class, () -> s.execute("FROB the table"));
      assertTrue(e.getMessage().contains("Unrecognized keyword: 'FROB'."), e.getMessage());
      assertEquals(1064, e.getErrorCode());
      e = assertThrows(SQLException.class, () -> s.execute("SELECT FROM WHERE"));
      assertTrue(e.getMessage().contains("Unexpected token encountered: [FROM]."), e.getMessage());

      rs = s.executeQuery("SELECT @v");
      assertTrue(rs.next());
      assertEquals("1", rs.getString(1));
    } finally {
      daemon.server.stop();
      stub.stop();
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
      assertEquals("30.00", rs.getString("value"));
      assertFalse(rs.next());
    } finally {
      daemon.server.stop();
      stub.stop();
    }
  }
}
