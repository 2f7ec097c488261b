package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ODataStub;

/**
 * The provider operations (ConnectionTest, gettablecolumns, ConnectionFactory's query and
 * parameter helpers) on connections they open from a connection string against the OData stand-in;
 * the property catalog; the Derby dialect's DDL on embedded Derby.
 */
class ProviderOpsTest {
	@TempDir
	static Path dir;
	static ODataStub stub;
	static String settings;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(0, "u", "p");
		settings = "Url=http://127.0.0.1:" + stub.start(0) + "/;UseIdUrl=false;User=u;Password=p;Location=" + dir.resolve("loc");
	}

	@AfterAll
	static void stop() throws Exception {
		stub.stop();
	}

	static Item[] run(ItemReference op, String... inputs) throws Exception {
		Item input = new RowWrapper(new ItemData());
		for (int i = 0; i < inputs.length; i += 2) input.setValue(inputs[i], inputs[i + 1]);
		return ((CallHandlerImpl) new SessionHandler().getCallHandler()).callOperation(op, input);
	}

	// result True for a string that connects; a failing one throws, or with failwitherror=false gives False
	@Test
	void connectionTestOperationGivesResultOrError() throws Exception {
		assertEquals("True", run(new ConnectionTest(), "connection", settings)[0].getValue("result"));
		String noUrl = "Location=" + dir.resolve("loc");
		assertEquals("False", run(new ConnectionTest(), "connection", noUrl, "failwitherror", "false")[0].getValue("result"));
		RsbException e = assertThrows(RsbException.class, () -> run(new ConnectionTest(), "connection", noUrl));
		assertTrue(e.getMessage().startsWith("The Url connection property is required."), e.getMessage());
	}

	// one row per column of the table, from a connection the command opens; the service gives no
	// descriptions, which must not fail the listing
	@Test
	void getTableColumnsListsTheColumnsOfAProviderConnection() throws Exception {
		Item[] rows = run(new ItemReference() {
			public void execute(CallHandler h) {
				TableColumnsCommand.getTableColumns(new ConnectionTest(), h, settings);
			}
		}, "table", "Orders");
		List<String> cols = new ArrayList<>();
		for (Item r : rows) cols.add(r.getValue("columnname") + "|" + r.getValue("iskey") + "|" + r.getValue("ordinal") + "|" + r.getValue("description"));
		assertEquals(List.of("OrderID|True|1|null", "CustomerID|False|2|null", "Amount|False|3|null", "Placed|False|4|null"), cols);
	}

	// key columns the query leaves out are added and marked hidden; the info item describes the columns
	@Test
	void queryWithKeysAddsHiddenKeyColumns() throws Exception {
		ODataConnection conn = ConnectionFactory.createConnection(settings);
		conn.open();
		try {
			CallHandlerImpl call = (CallHandlerImpl) new SessionHandler().getCallHandler();
			Vector hidden = new Vector();
			ActiveScript rs = ConnectionFactory.executeQueryWithKeys(conn, "SELECT Amount FROM Orders", new ArrayList<>(), 1, hidden);
			ConnectionFactory.readResultSetColumns(rs, call, hidden);
			Item info = call.getInfo();
			assertEquals("Amount,OrderID", info.getValue("prov:columnnames"));
			assertEquals("false|true", info.getValue("prov:Amount@hidden") + "|" + info.getValue("prov:OrderID@hidden"));
			assertEquals("4", info.getValue("prov:count"));
		} finally {
			conn.disconnect();
		}
	}

	// a stored procedure's inputs come from the param:* inputs (each required), its outputs without a value
	@Test
	void storedProcedureParametersFromTheScriptInfo() throws Exception {
		Path sp = Files.writeString(dir.resolve("Total.rsd"), "<rsb:script><rsb:info name='Total'>"
			+ "<input name='CustomerID' datatype='int'/><output name='Sum' datatype='double'/></rsb:info></rsb:script>");
		List<String> got = new ArrayList<>();
		ItemReference op = new ItemReference() {
			public void execute(CallHandler h) {
				h.getInfo().setValue("odata:tablepath", sp.toString());
				for (QueryParam p : ConnectionFactory.getStoredProcedureParameters(h)) got.add(p.name + "|" + p.value + "|" + p.dataType + "|" + p.direction);
			}
		};
		run(op, "param:CustomerID", "7");
		assertEquals(List.of("CustomerID|7|int|0", "Sum|null|double|1"), got);
		RsbException e = assertThrows(RsbException.class, () -> run(op));
		assertEquals("The Parameter 'CustomerID' is required", e.getMessage());
	}

	// the catalog's flat value list cut into rows of six, sorted by category, then name
	@Test
	void propertyCatalogRowsSortedByCategoryThenName() throws Exception {
		ResultSet rs = ConnectionPropertyCatalog.getConnectionProperties();
		List<String> rows = new ArrayList<>();
		while (rs.next()) rows.add(rs.getString("Category") + "|" + rs.getString("NAME") + "|" + rs.getString("DEFAULT"));
		assertEquals(53, rows.size());
		assertEquals("Authentication|Auth Scheme|NONE", rows.get(9));
		assertEquals("Schema|Tables|", rows.get(52));
	}

	// column types by the Derby dialect: a string above 32672 characters is LONG VARCHAR (to 32700), a bool boolean
	@Test
	void derbyDialectDefinesColumnsDerbyTakes() throws Exception {
		DerbyDialect d = new DerbyDialect();
		IdentifierUtil def = new IdentifierUtil();
		def.tableDefinition = new IdentifierUtil.TableDefinition();
		ColumnSpec id = new ColumnSpec("Id", 0, java.sql.Types.INTEGER);
		id.nullable = false;
		def.tableDefinition.columns.add(id);
		def.tableDefinition.columns.add(new ColumnSpec("Note", 32673, java.sql.Types.VARCHAR));
		def.tableDefinition.columns.add(new ColumnSpec("Short", 32672, java.sql.Types.VARCHAR));
		def.tableDefinition.columns.add(new ColumnSpec("Flag", 0, java.sql.Types.BOOLEAN));
		String ddl = d.formatColumnDefinition(def);
		assertEquals("\"Id\" integer NOT NULL, \"Note\" LONG VARCHAR, \"Short\" varchar(32672), \"Flag\" boolean", ddl);
		try (Connection c = d.getConnection("jdbc:derby:memory:dialect;create=true"); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE T (" + ddl + ")");
			PreparedStatement ins = c.prepareStatement("INSERT INTO T VALUES (?, ?, ?, ?)");
			ins.setInt(1, 1);
			ins.setString(2, "x".repeat(32700));
			ins.setString(3, "y");
			ins.setBoolean(4, true);
			ins.executeUpdate();
			ResultSet rs = s.executeQuery("SELECT \"Note\", \"Flag\" FROM T");
			assertTrue(rs.next());
			assertEquals(32700, rs.getString(1).length());
			assertTrue(rs.getBoolean(2));
		}
	}
}
