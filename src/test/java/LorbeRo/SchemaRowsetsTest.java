/*
 * Tests the static rowset builders of SqlServerSchemaRowsets against a JDBC OData connection to a
 * local ODataStub server, passing restrictions as name/value pairs. All tests share one
 * connection, its internal ODataConnection and a ConnectionInfo whose catalog is "shop". The
 * AfterAll hook closes the connection and stops the stub. Rowsets are read one column at a time by
 * looking up each column name in the rowset's column list. One test uses an ODataConnection
 * subclass that returns fixed key references, to exercise foreign-key naming and filtering.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ODataStub;

/**
 * The SQL Server schema rowsets (SqlServerSchemaRowsets) built from the connection's tables,
 * columns and keys against the OData stand-in.
 */
class SchemaRowsetsTest {
	@TempDir
	static Path dir;
	static ODataStub stub;
	static Connection connection;
	static ODataConnection engine;
	static ConnectionInfo info = new ConnectionInfo();
	static ColumnMetadata collation = new ColumnMetadata("Latin1_General_CI_AS", 1033, (byte) 52);

	@BeforeAll
	static void connect() throws Exception {
		// Derby writes its error log into the temporary directory instead of the working
		// directory.
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(0, "u", "p");
		// start(0) returns the port the stub listens on, and that port goes into the connection
		// URL.
		connection = DriverManager.getConnection("jdbc:odata:Url=http://127.0.0.1:" + stub.start(0) + "/;UseIdUrl=false;User=u;Password=p;Location=" + dir.resolve("loc"));
		// The rowset builders take the internal ODataConnection, not the JDBC wrapper.
		engine = ((BaseConnection) connection).getInternalConnection();
		info.catalog = "shop";
	}

	@AfterAll
	static void close() throws Exception {
		connection.close();
		stub.stop();
	}

	static RestrictionValue[] named(String... nameValue) {
		// Integer division drops an unpaired trailing name; for example named("@a", "1", "@b")
		// yields one restriction, and named() yields an empty array.
		RestrictionValue[] r = new RestrictionValue[nameValue.length / 2];
		for (int i = 0; i < r.length; i++) r[i] = new RestrictionValue(nameValue[2 * i], nameValue[2 * i + 1]);
		return r;
	}

	static List<String> column(SchemaResult result, String name) {
		SchemaRowset rowset = (SchemaRowset) result;
		List<String> l = new ArrayList<>();
		// An unknown column name gives index -1, and Vector.get then throws. String.valueOf turns
		// null cells into "null", which the assertions compare as text.
		for (Object row : rowset.rows) l.add(String.valueOf(((Vector) row).get(rowset.columns.indexOf(name))));
		return l;
	}

	@Test
	void tablesAndColumnsComeFromTheConnection() throws Exception {
		Date connected = new Date();
		// The connected date passed here comes back as each row's DATE_CREATED, as the check on
		// row 1 below shows.
		SchemaResult tables = SqlServerSchemaRowsets.getTablesRowset(engine, named("@table_type", "TABLE"), connected, info);
		assertEquals(List.of("Customers", "Orders", "Products"), column(tables, "TABLE_NAME"));
		// A SYSTEM TABLE restriction matches none of the connection's tables.
		assertEquals(List.of(), column(SqlServerSchemaRowsets.getTablesRowset(engine, named("@table_type", "SYSTEM TABLE"), connected, info), "TABLE_NAME"));
		assertEquals(List.of("shop|TABLE|" + connected), List.of(String.join("|", column(tables, "TABLE_CATALOG").get(1),
			column(tables, "TABLE_TYPE").get(1), column(tables, "DATE_CREATED").get(1))));

		SchemaResult columns = SqlServerSchemaRowsets.getColumnsRowset(engine, collation, named("@table_name", "Orders"), info);
		// Every row of the columns rowset has the same 42 values, whatever the column's type.
		for (Object row : ((SchemaRowset) columns).rows) assertEquals(42, ((Vector) row).size());
		assertEquals(List.of("OrderID", "CustomerID", "Amount", "Placed"), column(columns, "COLUMN_NAME"));
		assertEquals(List.of("20", "3", "131", "135"), column(columns, "DATA_TYPE"));
		assertEquals(List.of("19", "10", "10", "null"), column(columns, "NUMERIC_PRECISION"));
		assertEquals(List.of("null", "null", "2", "null"), column(columns, "NUMERIC_SCALE"));
		assertEquals(List.of("4", "0", "32", "32"), column(columns, "COLUMN_FLAGS"));
		assertEquals(List.of("null", "null", "null", "3"), column(columns, "DATETIME_PRECISION"));

		SchemaResult strings = SqlServerSchemaRowsets.getColumnsRowset(engine, collation, named("@table_name", "Customers"), info);
		// Only the two string columns get the collation name; the other columns leave it null.
		assertEquals(List.of("null", "Latin1_General_CI_AS", "Latin1_General_CI_AS", "null"), column(strings, "COLLATION_NAME"));
		assertEquals("52", column(strings, "COLUMN_SORTID").get(1));
	}

	@Test
	void aRequiredTableNameIsCheckedAndFailuresAreCode20() throws Exception {
		// Leaving out @table_name is rejected before any lookup, with code 20 and a message naming
		// the procedure.
		SchemaException e = assertThrows(SchemaException.class, () -> SqlServerSchemaRowsets.getColumnsRowset(engine, collation, named("@column_name", "ID"), info));
		assertEquals(20, e.code);
		assertEquals("Procedure or function sp_columns_100_rowset expects parameter @table_name, which was not supplied.", e.getMessage());
		// An unknown table also fails with code 20, rather than returning an empty rowset.
		e = assertThrows(SchemaException.class, () -> SqlServerSchemaRowsets.getColumnsRowset(engine, collation, named("@table_name", "Nope"), info));
		assertEquals(20, e.code);
	}

	/** Orders: its key OrderID (no reference) and CustomerID referencing Customers.ID. */
	static ODataConnection keys = new ODataConnection() {
		@Override
		public List<Item> getKeyReferences(String tableName, SchemaReader.SchemaType type) throws Exception {
			// Returns one key row for OrderID and one foreign-key row for CustomerID, whatever
			// table is asked for.
			Item key = new Item();
			key.setValue("TableName", tableName);
			key.setValue("ColumnName", "OrderID");
			key.setValue("IsKey", "True");
			Item fk = new Item();
			fk.setValue("TableName", tableName);
			fk.setValue("ColumnName", "CustomerID");
			fk.setValue("IsForeignKey", "True");
			fk.setValue("ReferencedTableName", "Customers");
			fk.setValue("ReferencedColumnName", "ID");
			return List.of(key, fk);
		}
	};

	@Test
	void foreignKeysSkipKeyColumnsAndFilterByTheirPrimaryKeyTable() throws Exception {
		// the stand-in's Orders has a key and no references
		assertEquals(List.of(), column(SqlServerSchemaRowsets.getForeignKeysRowset2(engine, named("@foreignkey_tab_name", "Orders"), info), "FK_NAME"));
		assertEquals(List.of(), column(SqlServerSchemaRowsets.getForeignKeysRowset(engine, named("@pk_table_name", "Customers"), info), "FK_NAME"));
		assertEquals(List.of(), column(SqlServerSchemaRowsets.getForeignKeysRowset3(engine, named(), info), "FK_NAME"));
		// Only the foreign-key row yields a row; its name is built as FK_<table>_<referenced
		// table>_<column>, and the key row OrderID is skipped.
		assertEquals(List.of("FK_Orders_Customers_CustomerID"), column(SqlServerSchemaRowsets.getForeignKeysRowset2(keys, named("@foreignkey_tab_name", "Orders"), info), "FK_NAME"));
		// @pk_table_name keeps only references to that table, and the primary key is named
		// PK_<referenced table>_<referenced column>.
		assertEquals(List.of("PK_Customers_ID"), column(SqlServerSchemaRowsets.getForeignKeysRowset2(keys, named("@foreignkey_tab_name", "Orders", "@pk_table_name", "Customers"), info), "PK_NAME"));
		assertEquals(List.of(), column(SqlServerSchemaRowsets.getForeignKeysRowset2(keys, named("@foreignkey_tab_name", "Orders", "@pk_table_name", "Products"), info), "PK_NAME"));
	}

	@Test
	void providerTypesFilterByTypeAndBestMatch() throws Exception {
		assertEquals(List.of("decimal", "numeric"), column(SqlServerSchemaRowsets.getProviderTypesRowset(named("@data_type", "131")), "TYPE_NAME"));
		// Both decimal and numeric match the data type; adding @best_match=1 narrows the result to
		// numeric alone.
		assertEquals(List.of("numeric"), column(SqlServerSchemaRowsets.getProviderTypesRowset(named("@data_type", "131", "@best_match", "1")), "TYPE_NAME"));
		assertEquals(List.of("'"), column(SqlServerSchemaRowsets.getProviderTypesRowset(named("@data_type", "135")), "LITERAL_SUFFIX"));
	}
}
