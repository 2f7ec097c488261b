/*
 * Tests ODataEntityBuilder directly by giving it a stub CallHandler whose only service yields a
 * connection item made from name/value pairs. Key predicates are checked per OData version, for
 * single-column keys and for rows that carry their own id. Entity payloads are built by mapping a
 * row into root and child collections with mapRowValues, then rendering them as JSON or Atom.
 * Column metadata built from property rows is read back through a recording handler, and invalid
 * types or complex columns must raise RsbException.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The entity builder's rules: key predicates per OData version, entity payloads and their errors. */
class ODataEntityBuilderTest {

	static ODataEntityBuilder builder(String... connection) {
		Item conn = new Item();
		for (int i = 0; i < connection.length; i += 2) conn.setValue(connection[i], connection[i + 1]);
		ODataEntityBuilder b = new ODataEntityBuilder();
		// This handler discards all outputs, and its getService returns a LanguageService that
		// yields conn for "_connection" and null for any other name; that is how the builder reads
		// the connection settings.
		b.context = new CallHandler() {
			final Item input = new Item();
			public String getInput(String name) { return input.getValue(name); }
			public Item getInputItem() { return input; }
			public void setOutput(String name, String value) { }
			public void setIndexedOutput(String name, String value, int index) { }
			public void pushRecord() { }
			public Object getService(String name) { return (LanguageService) n -> n.equals("_connection") ? conn : null; }
			public String getProperty(String name) { return null; }
		};
		return b;
	}

	/**
	 * The column's name and propertyName are both set to the same string.
	 */
	static ColumnDef column(String name, String type, String value) {
		ColumnDef c = new ColumnDef();
		c.name = name;
		c.propertyName = name;
		c.dataType = type;
		c.value = value;
		return c;
	}

	/**
	 * One key column K is stored under the lowercase key "k", and useidurl is false so that the
	 * predicate is built from the key value rather than from the row id.
	 */
	static String key(String type, String value, double version) {
		ColumnDef k = column("K", type, null);
		k.isKey = true;
		Hashtable columns = new Hashtable();
		columns.put("k", k);
		Item row = new RowWrapper(new ItemData());
		row.setValue("K", value);
		return builder("useidurl", "false").formatKeyPredicate(columns, row, "T", version);
	}

	@Test
	void keyLiteralsFollowTheODataVersion() {
		// Under version 3, literals carry type markers: Int64 gets l, Decimal gets m, Guid is
		// wrapped as guid'…', and strings are quoted and percent-encoded.
		assertEquals("T(K='a%20b')", key("Edm.String", "a b", 3));
		assertEquals("T(K=42l)", key("Edm.Int64", "42", 3));
		assertEquals("T(K=1.5m)", key("Edm.Decimal", "1.5", 3));
		assertEquals("T(K=guid'0a')", key("Edm.Guid", "0a", 3));
		// Under version 4, the l suffix and the guid wrapper are dropped, while the binary'…'
		// wrapper is kept.
		assertEquals("T(K=42)", key("Edm.Int64", "42", 4));
		assertEquals("T(K=0a)", key("Edm.Guid", "0a", 4));
		// OData 4 writes string literals in quotes as well
		assertEquals("T(K='a%20b')", key("Edm.String", "a b", 4));
		assertEquals("T(K=binary'AQ==')", key("Edm.Binary", "AQ==", 4));
	}

	@Test
	void withIdUrlsTheKeyIsTheRowsId() {
		ColumnDef k = column("K", "Edm.Int32", null);
		k.isKey = true;
		Hashtable columns = new Hashtable();
		columns.put("k", k);
		Item row = new RowWrapper(new ItemData());
		row.setValue("K", "1");
		row.setValue("id", "http://s/T(1)");
		// With no settings passed, the row's id value is returned whole as the predicate instead
		// of T(1).
		assertEquals("http://s/T(1)", builder().formatKeyPredicate(columns, row, "T", 4));
	}

	// a complex-type column is named Parent.Member and typed Namespace.Parent.Edm.Type
	static String entity(boolean json, String... columns) {
		// The varargs are read as triples of column name, type and value; the hash is keyed by the
		// lowercase name, while names keeps the original case and order.
		ODataEntityBuilder b = builder();
		Hashtable hash = new Hashtable();
		Item row = new Item();
		String[] names = new String[columns.length / 3];
		for (int i = 0; i < columns.length; i += 3) {
			hash.put(columns[i].toLowerCase(), column(columns[i], columns[i + 1], null));
			row.setValue(columns[i], columns[i + 2]);
			names[i / 3] = columns[i];
		}
		Vector root = new Vector();
		Hashtable children = new Hashtable();
		b.mapRowValues(root, children, row, hash, names);
		// Both renderers are called with version 4, namespace NS and entity type Customer.
		return json ? b.buildJsonEntity(root, children, 4, "NS", "Customer") : b.buildAtomEntry(root, children, 4, "NS", "Customer");
	}

	@Test
	void complexTypeMembersAreWrittenUnderTheirOwnNames() {
		String json = entity(true, "Name", "Edm.String", "Zed", "Address.City", "NS.Address.Edm.String", "Oslo");
		assertTrue(json.contains("\"Name\": \"Zed\""), json);
		// The expected text checks that City is nested inside an Address object, after a CRLF and
		// four spaces of indent.
		assertTrue(json.contains("\"Address\": {\r\n    \"City\": \"Oslo\""), json);
		String atom = entity(false, "Address.City", "NS.Address.Edm.String", "Oslo");
		assertTrue(atom.contains("<d:Address m:type=\"#NS.Address\">\r\n        <d:City>Oslo</d:City>"), atom);
	}

	@Test
	void aCollectionPropertysColumnSaysSo() {
		// The Recorder keeps each pushed record, and the language service returns an empty item
		// for any name.
		EdmxMetadataParserTest.Recorder r = new EdmxMetadataParserTest.Recorder();
		r.services.put("language.service", (LanguageService) n -> new Item());
		ODataEntityBuilder b = new ODataEntityBuilder();
		b.context = r;
		Item row = new Item();
		// The loop sets the same three names on each pass, and the assertions expect one record
		// per pass, with Name first and Tags second.
		for (String[] p : new String[][] { { "Name", "false" }, { "Tags", "true" } }) {
			row.setValue("property_name#", p[0]);
			row.setValue("property_type#", "Edm.String");
			row.setValue("property_iscollection#", p[1]);
		}
		// The row's data must be in rows before buildColumns runs, because the columns are built
		// from those rows.
		b.rows.add(row.data);
		b.buildColumns();
		assertEquals(List.of("false"), r.records.get(0).get("other:iscollection"));
		assertEquals(List.of("true"), r.records.get(1).get("other:iscollection"));
	}

	@Test
	void payloadErrors() {
		// Edm.Date is refused in a payload, with a message that points to the list of available
		// types.
		assertEquals("The type Edm.Date is not a recognized type. Available types are listed on http://docs.oasis-open.org/odata/odata/v4.0/errata02/os/complete/part3-csdl/odata-v4.0-errata02-os-part3-csdl-complete.html#_Toc406397943",
			assertThrows(RsbException.class, () -> entity(true, "D", "Edm.Date", "2024-01-01")).getMessage());
		assertEquals("The Complex Type is invalid.",
			assertThrows(RsbException.class, () -> entity(true, "A.C", "NS.A.Edm.String", "x", "a.C", "NS.A.Edm.String", "y")).getMessage());
	}
}
