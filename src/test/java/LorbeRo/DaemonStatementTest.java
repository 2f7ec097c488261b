/*
 * Drives CommandProcessor with no socket. session builds a MetaDataConnection whose openMetaData
 * returns an in-memory ODataConnection that describes one Orders table, binds it to a fresh
 * PropertyBag from the ConnectionServer and sets the current database. Each test sends SQL text to
 * execute and reads the returned ResultTable, UpdateCount or ErrorReply, or expects the
 * DriverException or SqlParseException it throws. column finds a result column by its label and
 * collects its values row by row.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The daemon's statement dispatch and its error paths, on a client session without a socket. */
class DaemonStatementTest {
  /**
   * openMetaData is overridden below, so this URL is not used to fetch metadata.
   */
  private ConnectionServer server = new ConnectionServer("Url=http://stand-in/");

  private static Item row(String... namesAndValues) throws RowException {
    Item item = new Item();
    // Arguments come in name/value pairs; an odd count indexes past the end and throws.
    for (int i = 0; i < namesAndValues.length; i += 2)
      item.put(namesAndValues[i], namesAndValues[i + 1]);
    return item;
  }

  /** A client whose OData connection has one table, Orders: Id (int, key) and Name (string). */
  private MetaDataConnection client() {
    return new MetaDataConnection(server, null, "test") {
      @Override
      public ODataConnection openMetaData(String url, String caption) {
        return new ODataConnection() {
          @Override
          public List<Item> getTableSchema(String pattern) throws RowException {
            return Arrays.asList(row("TableName", "Orders", "TABLE_TYPE", "TABLE"));
          }

          @Override
          public List<Item> getViewSchema(String viewName) {
            return new ArrayList<Item>();
          }

          @Override
          public List<Item> getColumns(String table, SchemaReader.SchemaType type) throws RowException {
            return Arrays.asList(
                row("TableName", "Orders", "ColumnName", "Id", "DataType", "int", "ColumnSize", "10", "IsNullable", "false", "IsKey", "true"),
                row("TableName", "Orders", "ColumnName", "Name", "DataType", "string", "ColumnSize", "40", "IsNullable", "true", "IsKey", "false"));
          }
        };
      }
    };
  }

  private CommandProcessor session(String database) throws Exception {
    MetaDataConnection client = client();
    CommandProcessor processor = client.createProcessor();
    PropertyBag bag = server.newSession();
    // The database is set on the bag before bind, and null stands for no database selected.
    bag.setDatabase(database);
    processor.bind(client, bag);
    return processor;
  }

  /** The values of one column of a result, as the client would see them. */
  private static List<String> column(Object result, String label) throws Exception {
    ResultTable table = assertInstanceOf(ResultTable.class, result);
    ColumnInfo found = null;
    // If several columns share the label, the last one wins.
    for (ColumnInfo c : table.columns)
      if (c.name.equals(label))
        found = c;
    List<String> values = new ArrayList<String>();
    // nextRow returns null once the rows run out.
    for (Row r = table.rows.nextRow(); r != null; r = table.rows.nextRow())
      values.add(r.get(found.key));
    return values;
  }

  @Test
  void setAssignsByScopeAndName() throws Exception {
    CommandProcessor s = session("OData");
    s.execute("SET NAMES latin1");
    assertEquals(List.of("latin1"), column(s.execute("SELECT @@character_set_results"), "character_set_results"));
    s.execute("SET CHARACTER SET latin1");
    // SET CHARACTER SET leaves the connection character set at utf8, even though it names latin1.
    assertEquals(List.of("utf8"), column(s.execute("SELECT @@character_set_connection"), "character_set_connection"));

    s.execute("SET @@global.sql_mode = 'ANSI'");
    assertEquals(List.of("ANSI"), column(s.execute("SELECT @@global.sql_mode"), "sql_mode"));
    // The session value of sql_mode stays empty after only the global one was set.
    assertEquals(List.of(""), column(s.execute("SELECT @@sql_mode"), "sql_mode"));
    assertEquals(List.of("sql_mode"), column(s.execute("SHOW GLOBAL VARIABLES LIKE 'sql%'"), "Variable_name"));

    // One SET can hold several comma-separated assignments of different kinds.
    s.execute("SET autocommit=0, NAMES utf8mb4");
    assertEquals(List.of("0"), column(s.execute("SELECT @@autocommit"), "autocommit"));
    DriverException e = assertThrows(DriverException.class, () -> s.execute("SET nosuch = 1"));
    assertEquals("The variable 'nosuch' cannot be found.", e.getMessage());
    // An unset user variable gives an empty column here, not an error.
    assertEquals(List.of(), column(s.execute("SELECT @unset"), "unset"));
  }

  @Test
  void statementsAreAnsweredByKind() throws Exception {
    CommandProcessor s = session("OData");
    assertEquals(List.of("OData"), column(s.execute("SHOW DATABASES"), "Database"));
    assertEquals(List.of("utf8", "utf8mb4"), column(s.execute("SHOW CHARACTER SET LIKE 'utf8%'"), "Charset"));
    assertEquals(List.of("OData"), column(s.execute("SELECT DATABASE()"), "DATABASE"));
    s.execute("USE other");
    assertEquals(List.of("other"), column(s.execute("SELECT DATABASE()"), "DATABASE"));
    // COMMIT is accepted and answered with an update count.
    assertInstanceOf(UpdateCount.class, s.execute("COMMIT"));

    // An unsupported SHOW comes back as an ErrorReply with code 1064 rather than as a thrown
    // exception.
    ErrorReply reply = assertInstanceOf(ErrorReply.class, s.execute("SHOW GRANTS"));
    assertEquals(1064, reply.code);
    assertTrue(reply.message.endsWith("for the right syntax for SQL 'SHOW GRANTS'"), reply.message);
  }

  @Test
  void malformedStatementsFailWithTheParsersMessage() throws Exception {
    CommandProcessor s = session(null);
    assertEquals("Empty statement.", assertThrows(SqlParseException.class, () -> s.execute("  ")).getMessage());
    assertEquals("Unrecognized keyword: 'CREATE'.",
        assertThrows(SqlParseException.class, () -> s.execute("CREATE USER bob")).getMessage());
    // session(null) left no database selected, so SHOW TABLES throws.
    assertEquals("No database selected.", assertThrows(DriverException.class, () -> s.execute("SHOW TABLES")).getMessage());
  }

  @Test
  void schemaStatementsReadTheConnectionsMetadata() throws Exception {
    CommandProcessor s = session("OData");
    assertEquals(List.of("Orders"), column(s.execute("SHOW TABLES"), "Tables_in_OData"));
    Object columns = s.execute("SHOW COLUMNS FROM Orders");
    assertEquals(List.of("Id", "Name"), column(columns, "Field"));
    assertEquals(List.of("Orders"), column(s.execute("SHOW INDEX FROM Orders"), "Table"));
    assertEquals(List.of("int", "varchar"),
        column(s.execute("SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Orders'"), "DATA_TYPE"));

    ColumnList fields = s.listFields("Orders");
    // 0x02 is the MySQL primary-key column flag: set on Id, the key column, and clear on Name.
    assertEquals(0x02, fields.fields[0].flags & 0x02);
    assertEquals(0, fields.fields[1].flags & 0x02);
  }
}
