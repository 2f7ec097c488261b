/*
 * Exercises the script engine in two ways: embedded schema scripts are loaded by name through
 * ScriptLoader into a SessionHandler, and script bodies written to temporary files are run through
 * CallHandlerImpl.call. Both ways install a ResultCollector on the session, pass inputs as a
 * Hashtable and return the collected rows as Items. connect runs sys_connect once, so later schema
 * scripts on the same session reach the ODataStub server. The tests cover select/case, validate,
 * call and enum, error messages that give file and line, and callOperation's records.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import stubs.ODataStub;

class ScriptEngineTest {

    /** Runs an embedded schema script the way ODataConnection.executeRequest/executeSchemaScript do. */
    static List<Item> schema(SessionHandler s, String script, String... params) throws Exception {
        // reset runs before every script, yet the connection made by sys_connect survives it,
        // since the listing test runs sys_tables on the same session afterwards.
        s.reset();
        ResultCollector c = new ResultCollector(s.getCallHandler(), false);
        s.setCollector(c);
        s.setParams(params(params));
        ScriptLoader loader = new ScriptLoader(null);
        // The folder does not exist, so the script is the embedded one found under its name.
        loader.load("/nonexistent-folder", script, new ScriptInfo("OData").findScriptName(script), null, null);
        loader.run(((CallHandlerImpl) s.getCallHandler()).getSession());
        return rows(c);
    }

    /** A session connected (sys_connect run with the connection properties) to url. */
    static SessionHandler connect(String url, String... props) throws Exception {
        SessionHandler s = new SessionHandler(null, null, null);
        List<String> p = new ArrayList<>(List.of("url", url));
        p.addAll(List.of(props));
        // A successful sys_connect pushes no rows.
        assertTrue(schema(s, "sys_connect.rsd", p.toArray(new String[0])).isEmpty());
        return s;
    }

    /** Runs a script file through CallHandlerImpl.call, as ODataConnection.executeFile does. */
    static List<Item> run(String body, String... params) throws Exception {
        Path f = Files.createTempFile("engine", ".rsd");
        f.toFile().deleteOnExit();
        Files.writeString(f, "<rsb:script>\n" + body + "\n</rsb:script>");
        SessionHandler s = new SessionHandler(null, null, null);
        ResultCollector c = new ResultCollector(s.getCallHandler(), false);
        s.setCollector(c);
        s.setParams(params(params));
        ((CallHandlerImpl) s.getCallHandler()).call(f.toString());
        return rows(c);
    }

    static Hashtable<String, String> params(String... kv) {
        Hashtable<String, String> p = new Hashtable<>();
        // An odd count makes kv[i + 1] throw, and Hashtable.put throws on a null value.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    static List<Item> rows(ResultCollector c) {
        List<Item> l = new ArrayList<>();
        for (Object o : c.getRows()) l.add((Item) o);
        return l;
    }

    static List<String> column(List<Item> rows, String name) {
        List<String> l = new ArrayList<>();
        for (Item r : rows) l.add(r.getValue(name));
        return l;
    }

    static Item row(List<Item> rows, String name, String value) {
        // Returns the first matching row, or null when none matches. value must not be null.
        for (Item r : rows) if (value.equals(r.getValue(name))) return r;
        return null;
    }

    @Test
    void schemaScriptsListTheStandInsEntitySetsAndColumns() throws Exception {
        ODataStub stub = new ODataStub(0, "u", "p");
        String url = "http://127.0.0.1:" + stub.start(0) + "/";
        try {
            SessionHandler s = connect(url, "user", "u", "password", "p");
            List<Item> tables = schema(s, "sys_tables.rsd");
            assertEquals(List.of("Customers", "Orders", "Products"), column(tables, "TableName"));

            List<Item> cols = schema(s, "sys_tablecolumns.rsd", "TableName", "Customers");
            assertEquals(List.of("Id", "ID2", "Name", "City", "Vip"), column(cols, "ColumnName"));
            Item id = row(cols, "ColumnName", "ID2"), name = row(cols, "ColumnName", "Name"), city = row(cols, "ColumnName", "City");
            assertEquals(List.of("int", "false", "false", "Customers"), List.of(id.getValue("DataType"), id.getValue("IsKey"), id.getValue("IsNullable"), id.getValue("TableName")));
            assertEquals(List.of("string", "50", "false", "false"), List.of(name.getValue("DataType"), name.getValue("ColumnSize"), name.getValue("IsKey"), name.getValue("IsNullable")));
            assertEquals(List.of("40", "true"), List.of(city.getValue("ColumnSize"), city.getValue("IsNullable")));
            assertEquals("boolean", row(cols, "ColumnName", "Vip").getValue("SystemDataType"));

            List<Item> orders = schema(s, "sys_tablecolumns.rsd", "TableName", "Orders");
            assertEquals(List.of("string", "long", "int", "decimal", "datetime"), column(orders, "DataType"));
            // Only the decimal column reports a size; the string, long, int and datetime columns
            // give an empty ColumnSize.
            assertEquals(List.of("", "", "", "10", ""), column(orders, "ColumnSize"));

            // An unknown table yields no rows, not an error.
            assertTrue(schema(s, "sys_tablecolumns.rsd", "TableName", "Nope").isEmpty());
        } finally {
            stub.stop();
        }
    }

    @Test
    void infoModeGivesTheInfoItemThenOneRowPerDeclaration() throws Exception {
        // With @info set, the script returns its info item first, then one row for each declared
        // input.
        List<Item> info = schema(new SessionHandler(null, null, null), "sys_connect.rsd", "@info", "1");
        assertEquals("sys_connect", info.get(0).getValue("info:name"));
        assertEquals("info", info.get(0).getValue("info:type"));
        assertEquals(List.of("Url", "User", "Password"), column(info.subList(1, 4), "info:name"));
        assertEquals("input", info.get(1).getValue("info:type"));
        assertEquals("true", info.get(1).getValue("info:required"));
    }

    @Test
    void connectValidatesTheUrlAndWithoutItTheMetadataCallFailsLocated() throws Exception {
        RsbException e = assertThrows(RsbException.class, () -> schema(new SessionHandler(null, null, null), "sys_connect.rsd"));
        assertEquals("rsb:validate", e.getCode());
        assertTrue(e.getMessage().startsWith("The Url connection property is required."), e.getMessage());

        LocatedException call = assertThrows(LocatedException.class, () -> schema(new SessionHandler(null, null, null), "sys_tables.rsd"));
        assertEquals("odataGetMetadata", call.getCode());
        assertEquals(12, call.line);
    }

    @Test
    void selectRunsTheFirstMatchingCaseElseTheDefault() throws Exception {
        // The cases are tried in order (exact, glob, regex), and default runs only when none of
        // them matches.
        String script = "<rsb:select value='[_input.v]'>"
            + "<rsb:case value='a.c' match='exact'><rsb:set attr='o.m' value='exact'/></rsb:case>"
            + "<rsb:case value='a*' match='glob'><rsb:set attr='o.m' value='glob'/></rsb:case>"
            + "<rsb:case value='[_input.re]' match='regex'><rsb:set attr='o.m' value='regex'/></rsb:case>"
            + "<rsb:default><rsb:set attr='o.m' value='default'/></rsb:default></rsb:select><rsb:push item='o'/>";
        assertEquals("exact", run(script, "v", "a.c", "re", "x").get(0).getValue("m"));
        assertEquals("glob", run(script, "v", "abc", "re", "x").get(0).getValue("m"));   // exact is case-sensitive and whole
        assertEquals("regex", run(script, "v", "xbz", "re", "b").get(0).getValue("m"));  // regex finds a part, dynamic pattern
        // "A.C" fails exact and glob because both are case-sensitive, and "^b" fails on "A.C", so
        // default runs.
        assertEquals("default", run(script, "v", "A.C", "re", "^b").get(0).getValue("m"));
    }

    @Test
    void keywordErrorsNameTheFileAndLine() throws Exception {
        LocatedException e = assertThrows(LocatedException.class, () -> run("<rsb:set attr='x' value='1'/>\n<rsb:case value='a'/>"));
        assertEquals("rsb:case cannot be within rsb:script.", e.getMessage().split("\n")[0]);
        assertEquals(3, e.line);
        assertTrue(e.file.startsWith("engine") && e.getMessage().contains("Line: 3"), e.getMessage());

        assertEquals("The attribute match can only take the values exact, glob and regex.",
            assertThrows(LocatedException.class, () -> run("<rsb:select value='a'><rsb:case value='a' match='like'/></rsb:select>")).getMessage().split("\n")[0]);
        assertEquals("Unknown keyword rsb:loop.", assertThrows(LocatedException.class, () -> run("<rsb:loop/>")).getMessage().split("\n")[0]);
        assertEquals("Attribute op must be specified.", assertThrows(LocatedException.class, () -> run("<rsb:call/>")).getMessage().split("\n")[0]);
        // A bracket left open in a value is reported with the text that was read.
        assertTrue(assertThrows(LocatedException.class, () -> run("<rsb:set attr='x' value='[a'/>")).getMessage().startsWith("Missing ] in [[a]."));
        assertEquals("The script [nothing-here.rsd] was not found.", assertThrows(LocatedException.class, () -> run("<rsb:call op='nothing-here.rsd'/>")).getMessage().split("\n")[0]);
        // An element without a source gives no location.
        assertEquals("", new LocatedException("rsb:set", "m", new ScriptNode("rsb:set", null, null, 3)).file);
    }

    @Test
    void validateChecksTheItemOrItsAttribute() throws Exception {
        // A non-empty input passes validation, and the push then emits one row.
        assertEquals(1, run("<rsb:validate attr='_input.a'/><rsb:push/>", "a", "1").size());
        // An empty value counts as missing and fails with the rsb:validate code.
        RsbException e = assertThrows(RsbException.class, () -> run("<rsb:validate attr='_input.a'/>", "a", ""));
        assertEquals("The a setting is required.", e.getMessage().split("\n")[0]);
        assertEquals("rsb:validate", e.getCode());
        // A missing item uses the given code, and desc is expanded, so [_input.b] becomes "item".
        e = assertThrows(RsbException.class, () -> run("<rsb:validate item='nosuch' code='E1' desc='no [_input.b]'/>", "b", "item"));
        assertEquals(List.of("E1", "no item"), List.of(e.getCode(), e.getMessage().split("\n")[0]));
        assertEquals("Unknown attribute value.", assertThrows(LocatedException.class, () -> run("<rsb:validate item='x' value='y'/>")).getMessage().split("\n")[0]);
        assertEquals("Attribute 'item' or 'attr' must be specified for rsb:validate.", assertThrows(LocatedException.class, () -> run("<rsb:validate code='x'/>")).getMessage().split("\n")[0]);
    }

    @Test
    void callRunsItsBodyPerRecordAndEnumPerListValue() throws Exception {
        Path inner = Files.createTempFile("inner", ".rsd");
        inner.toFile().deleteOnExit();
        // Each set on a # attribute appends a value, and the item keeps its values after a push.
        // The first push therefore carries n = [v1, v2], t = [x], and the second carries n = [v1,
        // v2, 3].
        Files.writeString(inner, "<rsb:script><rsb:set attr='r.n#' value='[_input.p]1'/><rsb:set attr='r.n#' value='[_input.p]2'/>"
            + "<rsb:set attr='r.t#' value='x'/><rsb:push item='r'/><rsb:set attr='r.n#' value='3'/><rsb:push item='r'/></rsb:script>");
        List<Item> rows = run("<rsb:set attr='in.p' value='v'/><rsb:call op='" + inner + "' input='in'>"
            + "<rsb:enum attr='n#'><rsb:set attr='o.v' value='[_index]:[n]:[t]'/><rsb:push item='o'/></rsb:enum></rsb:call>");
        // enum runs once per value of n for each record. [_index] is the position, and t gives its
        // value at the same position or empty when it has none; for example, record 2 gives
        // 0:v1:x, 1:v2:, 2:3:.
        assertEquals(List.of("0:v1:x", "1:v2:", "0:v1:x", "1:v2:", "2:3:"), column(rows, "v"));
    }

    @Test
    void callOperationGivesRecordsAfterTheStatusItemAndCallbacksGetEveryRecord() throws Exception {
        ExecutionContext ctx = new ExecutionContext();
        CallHandlerImpl h = new CallHandlerImpl(ctx);
        ItemReference op = new ItemReference() {
            public String describe() { return ""; }
            public void execute(CallHandler c) {
                c.setOutput("a", c.getInput("in"));
                c.pushRecord();
                c.setIndexedOutput("b", "y", 1);
                c.setOutput("a", "2");
            }
        };
        Item input = h.newEmptyItem();
        input.setValue("in", "1");
        // The result holds the pushed record and then the record still open when execute returns
        // (a=2, with b at index 1).
        Item[] out = h.callOperation(op, input);
        assertEquals(2, out.length);
        assertEquals("1", out[0].getValue("a"));
        assertEquals("y", ((RowWrapper) out[1]).getPropertyAt("b", 1));
        List<String> seen = new ArrayList<>();
        // The callback receives both records, including the final one that was never pushed.
        h.call((String) null, op, input, new Callback() {
            public void collectRow(Item row) { seen.add(row.getValue("a")); }
        });
        assertEquals(List.of("1", "2"), seen);
    }
}
