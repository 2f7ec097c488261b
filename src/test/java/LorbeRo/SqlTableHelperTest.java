/*
 * Checks SqlTableHelper.selectFrom, which turns a table value into Item rows: an entity-escaped
 * XML aggregate, a JSON aggregate with a "Row" array, or a name ending in "#Temp" that reads a
 * table made earlier by createTable and insertRow. The rows helper flattens each Item into
 * "value|value" in the column order asked for, so results compare as plain string lists. A value
 * that fits none of these forms is refused with an RsbException.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Table values an insert or update may name: an XML or JSON aggregate, or a #Temp table. */
class SqlTableHelperTest {
	/**
	 * JUnit makes a new test instance for each method by default, so each test starts with its own
	 * helper and its own temp tables.
	 */
	final SqlTableHelper helper = new SqlTableHelper(new CallHandlerImpl(new ExecutionContext()));

	@BeforeAll
	static void quietDerby(@TempDir Path dir) {
		// Derby writes its error log to the file this property names, so the log lands in the temp
		// directory; it has to be set before Derby first starts.
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
	}

	static List<String> rows(Item[] items, String... names) {
		List<String> l = new ArrayList<>();
		for (Item r : items) {
			List<String> v = new ArrayList<>();
			for (String n : names) v.add(r.getValue(n));
			// For example a row with N=1 and T="a b", asked for ("N", "T"), becomes "1|a b".
			l.add(String.join("|", v));
		}
		return l;
	}

	@Test
	void aggregatesAndTempTablesGiveTheirRows() {
		// The aggregate text is entity-escaped once, so selectFrom unescapes it before parsing;
		// the doubly escaped "&amp;lt;c&amp;gt;" comes out as "<c>" after both steps. Each Row
		// under Lines is one item whose child elements are its columns.
		assertEquals(List.of("1|a b", "2|<c>"), rows(helper.selectFrom("&lt;Lines&gt;&lt;Row&gt;&lt;N&gt;1&lt;/N&gt;&lt;T&gt;a b&lt;/T&gt;&lt;/Row&gt;"
			+ "&lt;Row&gt;&lt;N&gt;2&lt;/N&gt;&lt;T&gt;&amp;lt;c&amp;gt;&lt;/T&gt;&lt;/Row&gt;&lt;/Lines&gt;", "Lines", "Lines", true, true), "N", "T"));
		// JSON numbers come back as their text ("1"), and the escaped quotes inside T come back as
		// plain quotes.
		assertEquals(List.of("1|a \"b\"", "2|c"), rows(new SqlTableHelper(new CallHandlerImpl(new ExecutionContext()))
			.selectFrom("{\"Row\": [{\"N\": 1, \"T\": \"a \\\"b\\\"\"}, {\"N\": 2, \"T\": \"c\"}]}", "Lines", "Lines", true, true), "N", "T"));
		ColumnInfo[] cols = { new ColumnInfo("Name", "VARCHAR", 20), new ColumnInfo("Qty", "INTEGER", -1) };
		assertNotNull(helper.createTable("Lines", cols));
		// A ']' inside a value is stored unchanged.
		assertTrue(helper.insertRow("Lines", cols, new String[] { "x]y", "3" }));
		// The "#TEMP" suffix is matched without regard to case, as is "#Temp" below.
		assertEquals(List.of("x]y|3"), rows(helper.selectFrom("Lines#TEMP", "Lines", "Lines", true, true), "Name", "Qty"));
		assertTrue(helper.isSpecialTable("Lines#Temp"));
		// Reading a temp table through selectFrom drops it, so the plain name has no rows left to
		// select.
		assertNull(helper.selectAllRows("Lines"), "dropped");
	}

	@Test
	void eachAggregateGivesOnlyItsOwnRows() {
		String xml = "&lt;Lines&gt;&lt;Row&gt;&lt;N&gt;1&lt;/N&gt;&lt;/Row&gt;&lt;/Lines&gt;";
		assertEquals(List.of("1"), rows(helper.selectFrom(xml, "Lines", "Lines", true, true), "N"));
		// A second read of the same aggregate on the same helper still yields one row, so rows
		// from an earlier call are not added to later ones.
		assertEquals(List.of("1"), rows(helper.selectFrom(xml, "Lines", "Lines", true, true), "N"));
	}

	@Test
	void otherTableValuesAreRefused() {
		assertEquals("The input for Lines was not recognized as a valid table name or aggregate.",
			assertThrows(RsbException.class, () -> helper.selectFrom("Orders", "Lines", "Lines", true, true)).getMessage());
	}
}
