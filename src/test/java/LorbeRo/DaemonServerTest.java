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
import org.junit.jupiter.api.Test;

/** D1: the daemon's MySQL-protocol server, behind the licence check, through MariaDB Connector/J. */
class DaemonServerTest {
  @Test
  void mariaDbClientRunsStatementsOnTheDaemon() throws Exception {
    DaemonBase daemon = new DaemonBase();
    CommandLine line = CommandLineRunner.parse(new String[] { "-port", "0", "-connection", "Url=http://127.0.0.1:1/" });
    assertThrows(Exception.class, () -> CommandLineRunner.run(daemon, line, "daemon"));
    assertNull(daemon.server);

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

      SQLException e = assertThrows(SQLException.class, () -> s.execute("FROB the table"));
      assertTrue(e.getMessage().contains("Unrecognized keyword: 'FROB'."), e.getMessage());
      assertEquals(1064, e.getErrorCode());

      rs = s.executeQuery("SELECT @v");
      assertTrue(rs.next());
      assertEquals("1", rs.getString(1));
    } finally {
      daemon.server.stop();
    }
  }
}
