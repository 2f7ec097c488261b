/*
 * Checks the schema that the driver reports for a stub service on loopback, first as Item rows
 * from the internal ODataConnection (getTables, getColumns, getKeyReferences) and then as JDBC
 * result sets from DatabaseMetaData. The stub, the settings string and one connection are made
 * once in @BeforeAll, shared by every test and closed in @AfterAll, so tests must leave them
 * unchanged. Tests that need a different script folder open their own connection, made by
 * replacing the Location path inside the shared settings. Other tests cover a table the service
 * lacks, the GetTableColumns operation and .rsd scripts listed as tables or views.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ODataStub;

/**
 * J4: the service's tables, columns and keys, through DriverManager and the connection's
 * sys_connect, sys_tables and sys_tablecolumns scripts (what DatabaseMetaData answers from).
 */
class MetadataJ4Test {
	@TempDir
	static Path dir;
	static ODataStub stub;
	static Connection connection;
	static ODataConnection engine;
	static String settings;

	@BeforeAll
	static void connect() throws Exception {
		// Derby writes its error log inside the temp dir instead of the working directory.
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(0, "u", "p");
		// start(0) binds a free port and returns it for the Url, and the credentials match the
		// stub's. Later tests swap the Location path by replacing this exact text, so it must stay
		// in the string verbatim.
		settings = "Url=http://127.0.0.1:" + stub.start(0) + "/;User=u;Password=p;Location=" + dir.resolve("loc");
		connection = DriverManager.getConnection("jdbc:odata:" + settings);
		// The DriverManager connection is a BaseConnection; its internal ODataConnection is what
		// the Item-level tests query.
		engine = ((BaseConnection) connection).getInternalConnection();
	}

	@AfterAll
	static void close() throws Exception {
		connection.close();
		stub.stop();
	}

	/**
	 * Joins the named fields of each row with "|", one string per row, so a whole listing is
	 * compared with one List.of; a missing value shows as "null".
	 */
	static List<String> values(List<Item> rows, String... names) {
		List<String> l = new ArrayList<>();
		for (Item r : rows) {
			List<String> v = new ArrayList<>();
			for (String n : names) v.add(r.getValue(n));
			l.add(String.join("|", v));
		}
		return l;
	}

	@Test
	void tablesColumnsAndKeysComeFromTheService() throws Exception {
		assertEquals(List.of("Customers|TABLE", "Orders|TABLE", "Products|TABLE"),
			values(engine.getTables(TableType.ST_TABLE, null), "TABLE_NAME", "TABLE_TYPE"));
		assertTrue(engine.getTables(TableType.ST_VIEW, null).isEmpty());
		// Each row is name, java.sql.Types code, service type name, nullable flag (0 no, 1 yes)
		// and IsKey; Id is the only key column of Customers.
		assertEquals(List.of("Id|" + Types.VARCHAR + "|string|0|True", "ID2|" + Types.INTEGER + "|int|0|False", "Name|" + Types.VARCHAR + "|string|0|False",
				"City|" + Types.VARCHAR + "|string|1|False", "Vip|" + Types.BOOLEAN + "|boolean|1|False"),
			values(engine.getColumns("Customers", SchemaReader.SchemaType.ADO_NET_SCHEMA), "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "NULLABLE", "IsKey"));
		// Rows 2 and 3 are Name and City, whose sizes are 50 and 40.
		assertEquals(List.of("50", "40"), values(engine.getColumns("Customers", SchemaReader.SchemaType.ADO_NET_SCHEMA), "COLUMN_SIZE").subList(2, 4));
		assertEquals(List.of("Id"), values(engine.getKeyReferences("Orders", SchemaReader.SchemaType.ADO_NET_SCHEMA), "ColumnName"));
	}

	/**
	 * The same join as the Item version, but it walks the ResultSet cursor and so consumes it.
	 */
	static List<String> values(ResultSet rs, String... names) throws Exception {
		List<String> l = new ArrayList<>();
		while (rs.next()) {
			List<String> v = new ArrayList<>();
			for (String n : names) v.add(rs.getString(n));
			l.add(String.join("|", v));
		}
		return l;
	}

	// the same, as JDBC result sets through DatabaseMetaData
	@Test
	void databaseMetaDataGivesTablesColumnsAndKeys() throws Exception {
		DatabaseMetaData md = connection.getMetaData();
		assertEquals(List.of("Customers|TABLE", "Orders|TABLE", "Products|TABLE"), values(md.getTables(null, null, "%", null), "TABLE_NAME", "TABLE_TYPE"));
		ResultSet columns = md.getColumns(null, null, "Customers", "%");
		List<String> l = new ArrayList<>();
		while (columns.next()) {
			l.add(columns.getString("COLUMN_NAME") + "|" + columns.getInt("DATA_TYPE") + "|" + columns.getInt("COLUMN_SIZE") + "|" + columns.getInt("NULLABLE"));
		}
		// Name and City keep the sizes 50 and 40 seen in the Item rows, Id reports 255, ID2 38 and
		// Vip 2000, and NULLABLE is mapped onto the DatabaseMetaData constants.
		assertEquals(List.of("Id|" + Types.VARCHAR + "|255|" + DatabaseMetaData.columnNoNulls, "ID2|" + Types.INTEGER + "|38|" + DatabaseMetaData.columnNoNulls, "Name|" + Types.VARCHAR + "|50|" + DatabaseMetaData.columnNoNulls,
			"City|" + Types.VARCHAR + "|40|" + DatabaseMetaData.columnNullable, "Vip|" + Types.BOOLEAN + "|2000|" + DatabaseMetaData.columnNullable), l);
		assertEquals(List.of("Orders|Id|" + Types.VARCHAR), values(md.getPrimaryKeys(null, null, "Orders"), "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE"));
	}

	// schemas, catalogs and table types as getTables gives them; the key's order and name; a decimal's
	// Precision and Scale; a script in the Location folder (where it runs) is listed with its columns
	@Test
	void databaseMetaDataGivesSchemasKeyNamesDecimalSizesAndLocationScripts() throws Exception {
		DatabaseMetaData md = connection.getMetaData();
		// One schema row inside one catalog, which getCatalogs repeats.
		assertEquals(List.of("OData|CData"), values(md.getSchemas(), "TABLE_SCHEM", "TABLE_CATALOG"));
		assertEquals(List.of("CData"), values(md.getCatalogs(), "TABLE_CAT"));
		assertEquals(List.of("TABLE", "VIEW"), values(md.getTableTypes(), "TABLE_TYPE"));
		// The key column comes first (KEY_SEQ 1), and its name is built from the table name, here
		// PK_Orders.
		assertEquals(List.of("Id|1|PK_Orders"), values(md.getPrimaryKeys(null, null, "Orders"), "COLUMN_NAME", "KEY_SEQ", "PK_NAME"));
		// For a decimal, COLUMN_SIZE carries the precision (10) and DECIMAL_DIGITS the scale (2).
		assertEquals(List.of("Amount|10|2"), values(md.getColumns(null, null, "Orders", "Amount"), "COLUMN_NAME", "COLUMN_SIZE", "DECIMAL_DIGITS"));
		Path loc = Files.createDirectories(dir.resolve("own"));
		Files.writeString(loc.resolve("Notes.rsd"), "<rsb:script><rsb:info name='Notes' methods='GET,POST'>"
			+ "<output name='Id' datatype='int' iskey='true'/></rsb:info></rsb:script>");
		// Only the Location path changes, so this connection reaches the same stub with the same
		// credentials but reads scripts from own, where Notes.rsd was just written.
		try (Connection c = DriverManager.getConnection("jdbc:odata:" + settings.replace(dir.resolve("loc").toString(), loc.toString()))) {
			assertEquals(List.of("Notes"), values(c.getMetaData().getTables(null, null, "Notes", null), "TABLE_NAME"));
			assertEquals(List.of("Notes|Id"), values(c.getMetaData().getColumns(null, null, "Notes", "%"), "TABLE_NAME", "COLUMN_NAME"));
		}
	}

	@Test
	void aTableTheServiceDoesNotHaveIsNotListedAndHasNoColumns() throws Exception {
		// Filtering on an unknown name gives an empty list, yet getColumns throws, naming the
		// table in brackets.
		assertTrue(engine.getTables(TableType.ST_TABLE, "Nope").isEmpty());
		RsbException e = assertThrows(RsbException.class, () -> engine.getColumns("Nope", SchemaReader.SchemaType.ADO_NET_SCHEMA));
		assertEquals("Unable to retrieve columns for table [Nope].", e.getMessage());
	}

	// the operation scripts call: it opens its own connection from the connectionobject settings
	@Test
	void getTableColumnsGivesARecordPerColumnAndWrapsErrors() throws Exception {
		// callOperation runs GetTableColumns on the input Item: connectionobject carries the
		// settings it opens its own connection from, and query:table names the table.
		CallHandlerImpl call = (CallHandlerImpl) new SessionHandler().getCallHandler();
		Item input = new RowWrapper(new ItemData());
		input.setValue("connectionobject", settings);
		input.setValue("query:table", "Orders");
		Item[] rows = call.callOperation(new GetTableColumns(), input);
		// Orders' columns come in the service's order, and Id alone is marked as a key.
		assertEquals(List.of("Id|true", "OrderID|false", "CustomerID|false", "Amount|false", "Placed|false"),
			values(List.of(rows), "ColumnName", "IsKey"));
		// The same input is reused; the failure message is the engine's message with "Unable to
		// get table columns. " in front.
		input.setValue("query:table", "Nope");
		RsbException e = assertThrows(RsbException.class, () -> call.callOperation(new GetTableColumns(), input));
		assertEquals("Unable to get table columns. Unable to retrieve columns for table [Nope].", e.getMessage());
	}

	// a script in the folder of Location is a table when its rsb:info methods include GET and more,
	// a view with GET alone; both are listed with the service's tables
	@Test
	void locationScriptsAreTablesOrViewsByTheirMethods() throws Exception {
		Path loc = Files.createDirectories(dir.resolve("scripts"));
		Files.writeString(loc.resolve("Notes.rsd"), "<rsb:script><rsb:info name='Notes' methods='GET,POST'>"
			+ "<output name='Id' datatype='int' iskey='true'/></rsb:info></rsb:script>");
		Files.writeString(loc.resolve("Report.rsd"), "<rsb:script><rsb:info name='Report' methods='GET'/></rsb:script>");
		// Location is scripts/odata, which is never created; the two scripts sit in scripts, its
		// parent folder.
		try (Connection c = DriverManager.getConnection("jdbc:odata:" + settings.replace(dir.resolve("loc").toString(), loc.resolve("odata").toString()))) {
			ODataConnection e = ((BaseConnection) c).getInternalConnection();
			// Notes allows GET and POST, so it counts as a table and is listed by name among the
			// service's tables; Report allows only GET and is the only view.
			assertEquals(List.of("Customers", "Notes", "Orders", "Products"), values(e.getTables(TableType.ST_TABLE, null), "TABLE_NAME"));
			assertEquals(List.of("Report"), values(e.getTables(TableType.ST_VIEW, null), "TABLE_NAME"));
		}
	}
}
