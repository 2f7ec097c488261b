/*
 * Runs table reads and writes against a local OData service over one connection opened for the
 * whole class. It calls the engine's executeCall directly with a table's schema file and a
 * parameter table. Reads follow next-page links, and writes are checked by reading back through a
 * filter URL passed as rows@next. Bulk tests build an ExecutionContext by hand, fill a Derby temp
 * table with the selected rows, run an operation, and read each row's outcome from LastResultInfo.
 * Each write test works on its own product keys.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ODataStub;

/** Table data through the connection's sys_data script: reads with paging, and writes read back. */
class EntityDataTest {
	/**
	 * Static, so the Derby log and the Location folder stay for the whole class.
	 */
	@TempDir
	static Path dir;
	static ODataStub stub;
	static Connection connection;
	static ODataConnection engine;
	static String base;

	/**
	 * The service's credentials u and p match User and Password in the URL; the connection lives
	 * until close() runs after all tests.
	 */
	@BeforeAll
	static void connect() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(2, "u", "p");
		base = "http://127.0.0.1:" + stub.start(0) + "/";
		connection = DriverManager.getConnection("jdbc:odata:Url=" + base + ";User=u;Password=p;ODataVersion=4.0;DataFormat=JSON;Location=" + dir.resolve("loc"));
		engine = ((BaseConnection) connection).getInternalConnection();
	}

	@AfterAll
	static void close() throws Exception {
		connection.close();
		stub.stop();
	}

	/**
	 * Sends table plus the name/value pairs as a Hashtable to executeCall with the table's schema
	 * file; method picks the HTTP verb.
	 */
	static Vector call(String table, int method, String... params) throws Exception {
		Hashtable p = new Hashtable();
		p.put("table", table);
		for (int i = 0; i < params.length; i += 2) p.put(params[i], params[i + 1]);
		return engine.executeCall(engine.getSchemaFile(table, true, new Boolean[1]), p, method, CallType.CALL_TABLE_DATA);
	}

	/**
	 * Joins the named columns of each row with '|'; a missing value shows as null, as in
	 * Dave|null.
	 */
	static List<String> rows(Vector data, String... names) {
		List<String> l = new ArrayList<>();
		for (Item r : RowFactory.createRows(data)) {
			List<String> v = new ArrayList<>();
			for (String n : names) v.add(r.getValue(n));
			l.add(String.join("|", v));
		}
		return l;
	}

	@Test
	void tableDataComesPageByPage() throws Exception {
		// The first page holds only the first two customers.
		Vector page = call("Customers", ODataConnection.HTTP_GET);
		assertEquals(List.of("1|Alice|Berlin", "2|Bob|Paris"), rows(page, "ID2", "Name", "City"));
		List<String> names = new ArrayList<>();
		while (!page.isEmpty()) {
			names.addAll(rows(page, "Name"));
			// The next-page link rides on the first row, and passing it back as rows@next fetches
			// that page. A null link or an empty page ends the loop.
			String next = RowFactory.createRows(page).get(0).getValue("rows@next");
			page = next == null ? new Vector() : call("Customers", ODataConnection.HTTP_GET, "rows@next", next);
		}
		assertEquals(List.of("Alice", "Bob", "Carol", "Dave", "Eve"), names);
	}

	@Test
	void insertUpdateAndDeleteChangeTheServiceData() throws Exception {
		// POST answers with the new entity, whose id is its URL.
		Vector added = call("Products", ODataConnection.HTTP_POST, "SKU", "D-4", "Title", "Glue", "Price", "2.5");
		String id = RowFactory.createRows(added).get(0).getValue("id");
		assertEquals(base + "Products('D-4')", id);
		// Any GET URL can be sent through rows@next; here it filters on the new SKU.
		String read = base + "Products?$filter=SKU%20eq%20'D-4'";
		assertEquals(List.of("D-4|Glue|2.5"), rows(call("Products", ODataConnection.HTTP_GET, "rows@next", read), "SKU", "Title", "Price"));
		// MERGE needs the id and changes only Title, so Price stays 2.5.
		call("Products", ODataConnection.HTTP_MERGE, "id", id, "Title", "Tape");
		assertEquals(List.of("D-4|Tape|2.5"), rows(call("Products", ODataConnection.HTTP_GET, "rows@next", read), "SKU", "Title", "Price"));
		call("Products", ODataConnection.HTTP_DELETE, "id", id);
		assertEquals(List.of(), rows(call("Products", ODataConnection.HTTP_GET, "rows@next", read), "SKU"));
	}

	// the query the SQL layer makes of a SELECT goes to the service as query options
	@Test
	void theQueryOfASelectSelectsFiltersAndOrders() throws Exception {
		Hashtable p = IdentifierUtil.parse("SELECT TOP 2 Name FROM Customers WHERE ID > 1 AND City <> 'Rome' ORDER BY Name DESC").getQueryParams();
		p.put("@x-http-method", "GET");
		Vector page = engine.executeCall(engine.getSchemaFile("Customers", true, new Boolean[1]), p, ODataConnection.HTTP_GET, CallType.CALL_TABLE_DATA);
		// Only Name is selected, so City comes back null.
		assertEquals(List.of("Dave|null", "Carol|null"), rows(page, "Name", "City"));
	}

	static String error(String table, int method, String... params) {
		// Keeps only the first line of the message.
		return assertThrows(Exception.class, () -> call(table, method, params)).getMessage().split("\n")[0];
	}

	@Test
	void failedCallsGiveTheCauseOfTheirFailure() {
		assertEquals("Unable to get table columns. Unable to retrieve columns for table [Nope].", error("Nope", ODataConnection.HTTP_GET));
		assertEquals("No entity in Products with key 'ZZ'", error("Products", ODataConnection.HTTP_DELETE, "id", base + "Products('ZZ')"));
		// MERGE without an id is refused with its own message.
		assertEquals("The id of the entity to update must be specified.", error("Products", ODataConnection.HTTP_MERGE, "Title", "x"));
	}

	// the SQL layer's INSERT/UPDATE/DELETE with a selection: its rows are in the temp table Sel, named by _query
	static CallHandlerImpl bulk(String action) {
		// Connection settings mirror the URL used in connect(); the _query item flags the action
		// and names the temp selection table.
		ExecutionContext ctx = new ExecutionContext();
		Item conn = new Item(ctx.connection);
		conn.setValue("url", base);
		conn.setValue("user", "u");
		conn.setValue("password", "p");
		conn.setValue("odataversion", "4.0");
		conn.setValue("dataformat", "JSON");
		conn.setValue("connectionobject", "Url=" + base + ";User=u;Password=p");
		Item query = new Item();
		query.setValue("table", "Products");
		query.setValue("Table", "Products");
		query.setValue(action, "true");
		query.setValue("TempSelectTable", "Sel#Temp");
		ctx.items.put("_query", query.data);
		return new CallHandlerImpl(ctx);
	}

	/**
	 * One Success|Id|ErrorMessage string per row of LastResultInfo.
	 */
	static List<String> outcome(SqlTableHelper temp) {
		List<String> l = new ArrayList<>();
		for (Item r : temp.selectAllRows("LastResultInfo")) l.add(r.getValue("Success") + "|" + r.getValue("Id") + "|" + r.getValue("ErrorMessage"));
		return l;
	}

	@Test
	void bulkInsertPostsEveryRowInOneBatch() throws Exception {
		CallHandlerImpl h = bulk("InsertSelect");
		SqlTableHelper temp = new SqlTableHelper(h);
		ColumnInfo[] cols = { new ColumnInfo("SKU", "VARCHAR", 20), new ColumnInfo("Title", "VARCHAR", 20) };
		temp.createTable("Sel", cols);
		temp.insertRow("Sel", cols, new String[] { "E-5", "Clip" });
		temp.insertRow("Sel", cols, new String[] { "F-6", "Pin" });
		// Each bulk test passes a different operation to callOperation.
		h.callOperation(new RestEntityExecutor(), new RowWrapper(new ItemData()));
		assertEquals(List.of("true|" + base + "Products('E-5')|null", "true|" + base + "Products('F-6')|null"), outcome(temp));
		assertEquals(List.of("E-5|Clip", "F-6|Pin"), rows(call("Products", ODataConnection.HTTP_GET, "rows@next", base + "Products?$filter=SKU%20ge%20'E'"), "SKU", "Title"));
	}

	@Test
	void bulkUpdatePatchesEveryRowInOneBatch() throws Exception {
		CallHandlerImpl h = bulk("UpdateSelect");
		SqlTableHelper temp = new SqlTableHelper(h);
		ColumnInfo[] cols = { new ColumnInfo("Id", "VARCHAR", 200), new ColumnInfo("Title", "VARCHAR", 20) };
		temp.createTable("Sel", cols);
		temp.insertRow("Sel", cols, new String[] { base + "Products('B-2')", "Card" });
		// ZZ names no entity, so that row fails with the service's message while B-2 still
		// succeeds.
		temp.insertRow("Sel", cols, new String[] { base + "Products('ZZ')", "None" });
		h.callOperation(new SearchOperation(), new RowWrapper(new ItemData()));
		assertEquals(List.of("true|" + base + "Products('B-2')|null", "false|" + base + "Products('ZZ')|No entity in Products with key 'ZZ'"), outcome(temp));
		assertEquals(List.of("B-2|Card"), rows(call("Products", ODataConnection.HTTP_GET, "rows@next", base + "Products?$filter=SKU%20eq%20'B-2'"), "SKU", "Title"));
	}

	@Test
	void bulkDeleteSendsOneBatchAndRecordsEachOutcome() throws Exception {
		CallHandlerImpl h = bulk("DeleteSelect");
		SqlTableHelper temp = new SqlTableHelper(h);
		ColumnInfo[] cols = { new ColumnInfo("Id", "VARCHAR", 200) };
		temp.createTable("Sel", cols);
		for (String sku : new String[] { "A-1", "C-3" }) temp.insertRow("Sel", cols, new String[] { base + "Products('" + sku + "')" });
		h.callOperation(new BulkDeleteCommand(), new RowWrapper(new ItemData()));
		assertEquals(List.of("true|" + base + "Products('A-1')|null", "true|" + base + "Products('C-3')|null"), outcome(temp));
		assertEquals(List.of(), rows(call("Products", ODataConnection.HTTP_GET, "rows@next", base + "Products?$filter=SKU%20eq%20'A-1'%20or%20SKU%20eq%20'C-3'"), "SKU"));
		assertNull(temp.selectAllRows("Sel"), "the temp table is dropped");
	}
}
