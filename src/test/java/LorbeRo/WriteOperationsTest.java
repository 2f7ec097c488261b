/*
 * Runs the OData operations directly, outside JDBC: each one reads its inputs from a Call, writes
 * output fields with setOutput and ends each record with pushRecord. Tests build a Call holding
 * connection inputs for a local ODataStub, run QueryEntries, UpdateEntityOperation, CreateEntity
 * or BatchOperation, then check the records and re-read the service with a plain GET. capture
 * points an update at a one-shot HttpServer to see exactly what it sends.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.ODataStub;

class WriteOperationsTest {

    /**
     * The service and its base URL are shared by all tests, so entities added or changed stay
     * between them.
     */
    static ODataStub stub;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        stub = new ODataStub(0, "user", "secret");
        // start(0) returns the listening port.
        base = "http://127.0.0.1:" + stub.start(0);
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /** The call an operation runs in: inputs given, output records kept. */
    static class Call implements CallHandler {
        final Item in = new Item();
        final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        /**
         * Outputs gather in current until pushRecord files them as one record and starts a new
         * map.
         */
        Map<String, String> current = new HashMap<String, String>();

        public String getInput(String name) { return in.firstValue(name); }
        public Item getInputItem() { return in; }
        public void setOutput(String name, String value) { current.put(name, value); }
        /**
         * The index is ignored, so an indexed output overwrites the same name in the current
         * record.
         */
        public void setIndexedOutput(String name, String value, int index) { current.put(name, value); }
        public void pushRecord() { records.add(current); current = new HashMap<String, String>(); }
        public Object getService(String name) { return null; }
        /**
         * Properties are read from the same inputs as getInput.
         */
        public String getProperty(String name) { return in.firstValue(name); }
    }

    static String part(String request, String body, int id) {
        // One changeset part: the request line, a JSON content type and a Content-ID, then the
        // body, opened by the changeset_c boundary.
        return "--changeset_c\r\nContent-Type: application/http\r\nContent-Transfer-Encoding: binary\r\n\r\n" + request
            + " HTTP/1.1\r\nContent-Type: application/json\r\nContent-ID: " + id + "\r\n\r\n" + body + "\r\n\r\n";
    }

    /**
     * Each call starts with the service URL, basic credentials, OData 4.0, JSON and the Demo
     * namespace; pairs are name, value, name, value, and a later pair such as odataversion 3.0
     * takes effect over the default.
     */
    static Call call(String... pairs) {
        Call call = new Call();
        call.in.setValue("url", base);
        call.in.setValue("user", "user");
        call.in.setValue("password", "secret");
        call.in.setValue("authscheme", "basic");
        call.in.setValue("odataversion", "4.0");
        call.in.setValue("format", "JSON");
        call.in.setValue("schemanamespace", "Demo");
        // Steps by two, so an odd count of arguments fails on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) call.in.setValue(pairs[i], pairs[i + 1]);
        return call;
    }

    static Call batch(String... parts) throws Exception {
        // The body wraps the parts in one changeset inside batch boundary b, and continueonerror
        // lets later requests run after one fails.
        Call call = call("batchid", "b", "continueonerror", "true", "postdata", "--batch_b\r\nContent-Type: multipart/mixed; boundary=changeset_c\r\n\r\n"
            + String.join("", parts) + "--changeset_c--\r\n\r\n--batch_b--\r\n");
        new BatchOperation().execute(call);
        return call;
    }

    static String read(String path) throws Exception {
        Item config = new Item();
        config.setValue("url", base + path);
        config.setValue("user", "user");
        config.setValue("password", "secret");
        // A bare HttpConnection with the same credentials returns the raw response text, so checks
        // see what the service stores.
        HttpConnection http = new HttpConnection(config);
        try {
            return http.get();
        } finally {
            http.close();
        }
    }

    @Test
    void insertsUpdatesAndDeletesAnEntity() throws Exception {
        // Names ending in "#" are given once per property; the nth name, value and type go
        // together, so both Name and Vip are sent.
        Call insert = call("entityset", "Customers", "entityname", "Customer", "propertyname#", "Name", "propertyvalue#", "Zoe \"Z\"",
            "propertytype#", "Edm.String", "propertyname#", "Vip", "propertyvalue#", "TRUE", "propertytype#", "Edm.Boolean");
        new QueryEntries().execute(insert);
        Map<String, String> created = insert.records.get(0);
        // The service gives the new customer key 6, and the entry id is the base URL plus
        // "/Customers(6)".
        assertEquals(base + "/Customers(6)", created.get("entry:id"));
        assertEquals("6", created.get("properties:ID"));
        // The quotes in the name are escaped in JSON, TRUE becomes true, and City, not given, is
        // null.
        assertTrue(read("/Customers(6)").contains("\"Name\":\"Zoe \\\"Z\\\"\",\"City\":null,\"Vip\":true"));

        // A relative id is resolved against the url input.
        Call update = call("id", "Customers(6)", "entityname", "Customer", "propertyname#", "City", "propertyvalue#", "Oslo", "propertytype#", "Edm.String");
        new UpdateEntityOperation().execute(update);
        assertEquals(base + "/Customers(6)", update.records.get(0).get("entry:id"));
        // Only City is sent, so Name keeps its value.
        assertTrue(read("/Customers(6)").contains("\"Name\":\"Zoe \\\"Z\\\"\",\"City\":\"Oslo\""));

        // Given only an absolute id, CreateEntity removes that entity, so the list no longer shows
        // Zoe.
        new CreateEntity().execute(call("id", base + "/Customers(6)"));
        assertFalse(read("/Customers").contains("Zoe"));
    }

    /** Answers 204 and keeps the method and body of the one request it gets. */
    static String[] capture(Call call) throws Exception {
        // got[0] holds the method and the X-HTTP-Method header, got[1] the body.
        String[] got = new String[2];
        // Port 0 lets the system pick a free port, read back with getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            got[0] = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-HTTP-Method");
            got[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // 204 with length -1 sends no body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        try {
            // An absolute id points the update at this server instead of the service under base.
            call.in.setValue("id", "http://127.0.0.1:" + server.getAddress().getPort() + "/Products('A-1')");
            new UpdateEntityOperation().execute(call);
        } finally {
            // Stopped in finally so the port is freed even if the operation throws.
            server.stop(0);
        }
        return got;
    }

    @Test
    void anUpdateIsAPatchFromVersion4OnAndAMergeOfAnAtomEntryBefore() throws Exception {
        String[] v4 = capture(call("entityname", "Product", "propertyname#", "Price", "propertyvalue#", "2", "propertytype#", "Edm.Double"));
        // At 4.0 the update is a PATCH with no X-HTTP-Method header, which shows as "null".
        assertEquals("PATCH null", v4[0]);
        // @odata.type is "#" + schemanamespace + "." + entityname, and the Edm.Double value 2 is
        // written as a number.
        assertEquals("{\r\n  \"@odata.type\": \"#Demo.Product\",\r\n  \"Price\": 2\r\n}", v4[1]);

        // At 3.0 the body is an Atom entry; Tags has no value and a collection type with a leading
        // "#".
        String[] v3 = capture(call("odataversion", "3.0", "entityname", "Product", "propertyname#", "Title", "propertyvalue#", "Pen & Ink",
            "propertytype#", "Edm.String", "propertyname#", "Tags", "propertyvalue#", null, "propertytype#", "#Collection(Edm.String)"));
        // Version 3.0 sends a POST carrying MERGE in X-HTTP-Method.
        assertEquals("POST MERGE", v3[0]);
        assertTrue(v3[1].contains("term=\"Demo.Product\""), v3[1]);
        // "&" is escaped, the "#" is dropped from the type, and the null value becomes
        // m:null="true".
        assertTrue(v3[1].contains("<d:Title m:type=\"Edm.String\">Pen &amp; Ink</d:Title>\r\n      <d:Tags m:type=\"Collection(Edm.String)\" m:null=\"true\"/>"), v3[1]);
    }

    @Test
    void theServicesMessageIsTheError() {
        RsbException ex = assertThrows(RsbException.class, () -> new QueryEntries().execute(call("entityset", "Customers",
            "entityname", "Customer", "propertyname#", "Name", "propertyvalue#", "Zed", "propertytype#", "Edm.String",
            "propertyname#", "Fax", "propertyvalue#", "1", "propertytype#", "Edm.String")));
        // The exception message is the service's own error text.
        assertEquals("The property 'Fax' does not exist on type 'Demo.Customer'.", ex.getMessage());
        ex = assertThrows(RsbException.class, () -> new UpdateEntityOperation().execute(call("id", "Customers(99)", "entityname", "Customer",
            "propertyname#", "City", "propertyvalue#", "Oslo", "propertytype#", "Edm.String")));
        // A missing entity gives the HTTP status as the code.
        assertEquals("404", ex.getCode());
        // With only the default inputs the update throws as well.
        assertThrows(RsbException.class, () -> new UpdateEntityOperation().execute(call()));
    }

    @Test
    void aBatchAnswersEachRequestInOrderWithItsOwnError() throws Exception {
        Call call = batch(part("POST " + base + "/Customers", "{\"ID\":40,\"Name\":\"Zed\",\"Fax\":\"1\"}", 1),
            part("PATCH " + base + "/Customers(99)", "{\"Name\":\"Nobody\"}", 2),
            part("POST " + base + "/Products", "{\"SKU\":\"Z-9\",\"Title\":\"Glue\"}", 3),
            part("PATCH " + base + "/Customers(4)", "{\"City\":\"Oslo\"}", 4));

        // One record per part, in the order sent.
        assertEquals(4, call.records.size());
        // A failed part keeps its place, with the service's message in error_message.
        assertEquals("The property 'Fax' does not exist on type 'Demo.Customer'.", call.records.get(0).get("error_message"));
        assertNotNull(call.records.get(1).get("error_message"));
        Map<String, String> created = call.records.get(2);
        // The string key of the new product is quoted in its id.
        assertEquals(base + "/Products('Z-9')", created.get("entry:id"));
        assertEquals("Glue", created.get("properties:Title"));
        assertNull(created.get("error_message"));
        assertNull(call.records.get(3).get("error_message"));
        // Parts after failures still run, and their changes reach the service.
        assertTrue(read("/Customers(4)").contains("\"City\":\"Oslo\""));
        assertTrue(read("/Products").contains("Z-9"));
    }

}
