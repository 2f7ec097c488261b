package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cache database (J9) as ODataConnection creates and drives it, on Derby in a temp folder. */
class CacheDatabaseTest {
	@TempDir
	static Path dir;
	static Connection src;

	@BeforeAll
	static void source() throws SQLException {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		src = DriverManager.getConnection("jdbc:derby:memory:cachesrc;create=true");
	}

	@AfterAll
	static void closeSource() throws SQLException {
		src.close();
	}

	/** A source row (Id INT, Name VARCHAR(20)) positioned on its only row. */
	static ResultSet row(int id, String name) throws SQLException {
		PreparedStatement ps = src.prepareStatement(
			"SELECT * FROM (VALUES (CAST(? AS INT), CAST(? AS VARCHAR(20)))) AS v(\"Id\", \"Name\")");
		ps.setInt(1, id);
		ps.setString(2, name);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs;
	}

	static KeyColumn column(String name, String type, int size, boolean key) {
		KeyColumn c = new KeyColumn();
		c.name = c.sourceName = name;
		c.dataType = type;
		c.size = size;
		c.key = key;
		return c;
	}

	static KeyInfo orders() {
		KeyInfo schema = new KeyInfo();
		schema.columns.add(column("Id", "int", 0, true));
		schema.columns.add(column("Name", "string", 20, false));
		return schema;
	}

	static ODataConnection engine(String cacheFolder) {
		ODataConnection conn = new ODataConnection();
		conn.setProperty("CacheLocation", dir.resolve(cacheFolder).toString());
		return conn;
	}

	static List<String> cachedRows(TableCache db, String table) throws Exception {
		List<String> rows = new ArrayList<String>();
		db.openConnection();
		try (ResultSet rs = db.executeQuery("SELECT * FROM " + table + " ORDER BY Id", 0, null)) {
			while (rs.next()) rows.add(rs.getInt(1) + "=" + rs.getString(2));
		} finally {
			db.releaseConnection();
		}
		return rows;
	}

	// J9: the table is made from the schema's columns, rows are saved by key (insert, then update),
	// update(row) removes the row, and the change set lands in ReplicationLogFolder as a .log file.
	@Test
	void cachingSavesByKeyDeletesAndLogsTheChangeSet() throws Exception {
		ODataConnection conn = engine("cache1");
		Path logs = dir.resolve("logs");
		conn.setProperty("ReplicationLogFolder", logs.toString());
		TableCache db = conn.createCacheDatabase();
		KeyInfo schema = orders();

		conn.beginChangeSet("Orders", schema, false);
		db.beginCaching("Orders", schema, true, false, conn);
		db.save(row(1, "a"));
		db.save(row(2, "b"));
		db.save(row(1, "A"));
		db.delete(row(2, "b"));
		db.endCaching(false);
		conn.endChangeSet("Orders", true);

		assertEquals(Arrays.asList("1=A"), cachedRows(db, "Orders"));
		Path log;
		try (Stream<Path> files = Files.list(logs)) {
			log = files.reduce((x, y) -> { throw new AssertionError("one log file expected"); }).get();
		}
		assertTrue(log.getFileName().toString().endsWith(".log"), log.toString());
		// VARCHAR is not the script type "string", so normalizeValue leaves its values unquoted
		assertEquals(Arrays.asList(
			"CREATE TABLE \"ORDERS\" (\"ID\" INTEGER, \"NAME\" VARCHAR(20));",
			"INSERT OR REPLACE INTO [Orders] (Id,Name) VALUES (1,a);",
			"INSERT OR REPLACE INTO [Orders] (Id,Name) VALUES (2,b);",
			"INSERT OR REPLACE INTO [Orders] (Id,Name) VALUES (1,A);",
			"DELETE FROM [Orders] WHERE Id=2;"), Files.readAllLines(log));
	}

	// A later schema with a new column alters the table only when ensureSchema allows it.
	@Test
	void newSchemaColumnsAreAddedOnlyWithEnsureSchema() throws Exception {
		TableCache db = engine("cache2").createCacheDatabase();
		db.beginCaching("T", orders(), true, false, null);
		db.endCaching(false);
		KeyInfo wider = orders();
		wider.columns.add(column("Qty", "int", 0, false));

		RsbException e = assertThrows(RsbException.class, () -> db.beginCaching("T", wider, false, false, null));
		assertTrue(e.getMessage().contains("The table schema has been modified."), e.getMessage());
		db.endCaching(true);

		db.beginCaching("T", wider, true, false, null);
		assertEquals(3, db.getColumnNames("T").size(), "the added column is listed");
		db.endCaching(false);
		assertEquals(0, db.compareSchema("T", wider));
	}

	// When the schema lists its key columns, a delete matches the row by those keys only.
	@Test
	void deleteMatchesTheListedKeyColumns() throws Exception {
		TableCache db = engine("cache3").createCacheDatabase();
		KeyInfo schema = orders();
		schema.tableInfo.keyColumns = Arrays.asList(schema.columns.get(0));
		db.beginCaching("Orders", schema, true, false, null);
		db.save(row(1, "a"));
		db.save(row(2, "b"));
		db.delete(row(1, "changed at the source"));
		db.endCaching(false);
		assertEquals(Arrays.asList("2=b"), cachedRows(db, "Orders"));
	}

	static List<String> query(TableCache db, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		db.openConnection();
		try (ResultSet rs = db.executeQuery(sql, 0, null)) {
			while (rs.next()) {
				StringBuilder r = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) r.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(r.toString());
			}
		} finally {
			db.releaseConnection();
		}
		return rows;
	}

	// The cache database keeps the service's tables, views and their columns and keys in its
	// system tables (what syncSchemas writes).
	@Test
	void systemTablesKeepTablesColumnsAndKeys() throws Exception {
		TableCache db = engine("cache6").createCacheDatabase();
		assertFalse(db.hasSystemTables());
		db.createSystemTables();
		assertTrue(db.hasSystemTables());
		db.registerTable("Orders", false, Arrays.asList(
			adoColumn("Orders.Id", "Id", "1", "int", "true"), adoColumn("Orders.Name", "Name", "2", "string", "false")));
		db.registerTable("Top", true, new ArrayList<Item>());

		assertEquals(Arrays.asList("Orders|TABLE", "Top|VIEW"),
			query(db, "SELECT TableName, TableType FROM asys_tables ORDER BY 1"));
		assertEquals(Arrays.asList("Orders|Id|1|int", "Orders|Name|2|string"),
			query(db, "SELECT TableName, ColumnName, Ordinal, DataType FROM asys_tablecolumns ORDER BY 3"));
		assertEquals(Arrays.asList("pk_Orders_Id|Orders|PRIMARY KEY"),
			query(db, "SELECT ConstraintName, TableName, ConstraintType FROM asys_constraints"));
	}

	/** A column row with the ADO.NET schema keys that ColumnInfo2's readers take. */
	static Item adoColumn(String id, String name, String ordinal, String type, String key) {
		Item c = columnRow(name);
		c.setValue("Id", id);
		c.setValue("Ordinal", ordinal);
		c.setValue("DataType", type);
		c.setValue("ISKEY", key);
		return c;
	}

	static Item columnRow(String name) {
		RowWrapper r = new RowWrapper(new ItemData());
		r.setRawMode(true);
		r.setValue("COLUMN_NAME", name);
		return r;
	}

	static List<String> names(List<Item> columns) {
		List<String> names = new ArrayList<String>();
		for (Item c : columns) names.add(c.getValue("COLUMN_NAME"));
		return names;
	}

	// CacheMetadata: each table's columns are kept in sys_tablecolumns; writing a table's columns
	// again replaces only that table's rows; Offline reads answer from the cache.
	@Test
	void cacheMetadataKeepsEachTablesColumns() throws Exception {
		ODataConnection conn = engine("cache4");
		conn.setProperty("CacheMetadata", "true");
		conn.setProperty("Offline", "true");
		CacheConnection cacheDb = DbUtil.openCacheConnection(conn.getCacheDriver(), conn.getCacheConnectionString(), null);
		for (String[] t : new String[][] { { "Orders", "Id", "Name" }, { "Items", "Sku" }, { "Orders", "Id", "Total" } }) {
			List<Item> columns = new ArrayList<Item>();
			for (int i = 1; i < t.length; i++) {
				Item c = columnRow(t[i]);
				c.setValue("tablename", t[0]);
				columns.add(c);
			}
			assertTrue(conn.replaceTableData(cacheDb, "sys_tablecolumns", columns, t[0]));
		}
		cacheDb.close();

		assertEquals(Arrays.asList("Id", "Total"), names(conn.getColumnsFromTable("Orders")));
		assertEquals(Arrays.asList("Sku"), names(conn.getColumnsFromTable("Items")));
		assertEquals(Arrays.asList(), names(conn.getColumnsFromTable("Other")));
	}

	// The temp database is per connection: in memory by default, else under TempDbLocation.
	@Test
	void tempDatabaseIsInMemoryOrUnderTempDbLocation() throws Exception {
		ODataConnection conn = new ODataConnection();
		String id = conn.getProperty(ODataConnection.USER_CONNECTION);
		assertEquals("jdbc:derby:memory:C" + id + ";create=true", conn.createTempDatabase().getConnection().getUrl());
		conn.tempDatabase.closeConnection();

		conn.setProperty("TempDbLocation", dir.resolve("temp") + java.io.File.separator);
		conn.createTempDatabase().closeConnection();
		assertTrue(Files.isDirectory(dir.resolve("temp").resolve("C" + id)));
	}

	// setQueryCacheSize on open connections with the same key attaches one shared query cache; 0 drops it.
	@Test
	void queryCacheSizeAttachesTheCacheOfTheConnectionKey() throws Exception {
		String url = "jdbc:odata:Url=http://localhost:1/odata;Location=" + dir.resolve("loc") + ";CacheLocation=" + dir.resolve("cache5");
		try (Connection a = DriverManager.getConnection(url); Connection b = DriverManager.getConnection(url)) {
			ODataConnection first = ((BaseConnection) a).getInternalConnection();
			ODataConnection second = ((BaseConnection) b).getInternalConnection();
			assertNull(first.queryCache);
			first.setQueryCacheSize(3);
			second.setQueryCacheSize(3);
			assertNotNull(first.queryCache);
			assertSame(first.queryCache, second.queryCache);
			first.setQueryCacheSize(0);
			assertNull(first.queryCache);
		}
	}

	// A cache driver other than Derby has no default URL, so opening needs CacheConnection.
	@Test
	void otherCacheDriverNeedsItsConnection() {
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
			"jdbc:odata:Url=http://localhost:1/odata;Location=" + dir.resolve("loc") + ";CacheDriver=org.example.CacheDriver"));
		assertEquals("The Cache Connection property was not set.", e.getMessage());
	}
}
