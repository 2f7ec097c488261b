/*
 * Runs parsed client statements through a ScriptHandler bound to one ScriptContext, and logs every
 * message the handler sends through an anonymous MetaDataConnection whose send records type,
 * status and payload hex. JUnit creates a new instance for each test, so context, handler and log
 * start fresh each time. The second run overload parses a SET statement only to get a carrier and
 * then replaces its command, so hand-built DECLARE and input-table statements pass through the
 * same execute call.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A client's script statements (DECLARE, SET, input tables) run by ScriptHandler, and the messages
 * it sends over the client connection.
 */
class ScriptHandlerTest {
	final ScriptContext context = new ScriptContext();
	final ScriptHandler handler = new ScriptHandler(context);
	final List<String> sent = new ArrayList<>();
	final ClientConnection client = new MetaDataConnection(new ConnectionServer(""), null, "OData") {
		@Override
		void send(short type, byte[] payload, int status) {
			StringBuilder hex = new StringBuilder();
			// Each byte becomes two lowercase hex digits, so the assertions compare payloads byte
			// for byte.
			for (byte b : payload) hex.append(String.format("%02x", b));
			sent.add(type + "/" + status + "/" + hex);
		}
	};

	void run(String sql) throws Exception {
		handler.execute(client, ParsedStatement.parse(sql, (ParseSettings) null), null);
	}

	void run(QueryContext command) throws Exception {
		ParsedStatement st = ParsedStatement.parse("SET @x = 0", (ParseSettings) null);
		st.command = command;
		handler.execute(client, st, null);
	}

	static DeclareStatement declare(String name, String type) {
		DeclareStatement d = new DeclareStatement();
		d.name = name;
		d.typeSpec = type;
		return d;
	}

	static ColumnRef ref(String source, String column) {
		ColumnRef r = new ColumnRef();
		r.source = source;
		r.columnName = column;
		return r;
	}

	@Test
	void declaredVariablesAreSetAndSentAsAnInputTable() throws Exception {
		context.session = 7;
		run(declare("@n", "int"));
		run(declare("@D", "decimal(10,2)"));
		run("SET @n = 5");
		run("SET @d = 1.50");
		// Variable names match regardless of case: @n is found as @N, @D is set through @d, and
		// the int value is stored as a Long.
		assertEquals(5L, context.variables.lookup("@N").getHandle());

		TableStatement table = new TableStatement();
		table.isInputTable = true;
		table.columnRefs = List.of(ref("@n", "n"), ref("@d", "d"));
		run(table);
		// two column rows (name, source, type, length, scale), then one data row
		assertEquals(List.of("193/0/02" + "05" + "016e" + "02406e" + "03696e74" + "0130" + "0130"
			+ "05" + "0164" + "024064" + "07646563696d616c" + "023130" + "0132"
			+ "01" + "02" + "0135" + "04312e3530"), sent);
	}

	@Test
	void setOptionsAreRegisteredAndAnsweredWithAHandle() throws Exception {
		context.session = 7;
		run("SET STATISTICS IO ON");
		run("SET STATISTICS TIME ON");
		assertEquals("ON", context.tables.lookup("statistics time").getHandle());
		assertEquals(List.of("4/3/07000000" + "0000" + "0100" + "0000000000000000",
			"4/3/07000000" + "0000" + "0200" + "0000000000000000"), sent);
	}

	@Test
	void undeclaredNamesAndOtherStatementsFail() throws Exception {
		ScriptException e = assertThrows(ScriptException.class, () -> run("SET @nope = 1"));
		assertEquals(16, e.code);
		TableStatement table = new TableStatement();
		table.isInputTable = true;
		table.columnRefs = List.of(ref("@@version", "v"));
		// An @@ name is treated as an undeclared variable.
		assertEquals("Must declare the variable \"@@version\".", assertThrows(ScriptException.class, () -> run(table)).getMessage());
		// Statements other than the ones shown here fail with the same code 16.
		assertEquals(16, assertThrows(ScriptException.class, () -> run("SELECT 1")).code);
		// None of the failures sends a message.
		assertTrue(sent.isEmpty());
	}
}
