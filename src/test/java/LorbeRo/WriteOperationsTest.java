package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.ODataStub;

class WriteOperationsTest {

    static ODataStub stub;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        stub = new ODataStub(0, "user", "secret");
        base = "http://127.0.0.1:" + stub.start(0);
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /** The call an operation runs in: inputs given, output records kept. */
    static class Call implements CallHandler {
        final Map<String, String> in = new HashMap<String, String>();
        final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        Map<String, String> current = new HashMap<String, String>();

        public String getInput(String name) { return in.get(name); }
        public void setOutput(String name, String value) { current.put(name, value); }
        public void setIndexedOutput(String name, String value, int index) { current.put(name, value); }
        public void pushRecord() { records.add(current); current = new HashMap<String, String>(); }
    }

    static String part(String request, String body, int id) {
        return "--changeset_c\r\nContent-Type: application/http\r\nContent-Transfer-Encoding: binary\r\n\r\n" + request
            + " HTTP/1.1\r\nContent-Type: application/json\r\nContent-ID: " + id + "\r\n\r\n" + body + "\r\n\r\n";
    }

    static Call batch(String... parts) throws Exception {
        Call call = new Call();
        call.in.put("url", base);
        call.in.put("user", "user");
        call.in.put("password", "secret");
        call.in.put("authscheme", "basic");
        call.in.put("batchid", "b");
        call.in.put("continueonerror", "true");
        call.in.put("postdata", "--batch_b\r\nContent-Type: multipart/mixed; boundary=changeset_c\r\n\r\n" + String.join("", parts)
            + "--changeset_c--\r\n\r\n--batch_b--\r\n");
        new BatchOperation().execute(call);
        return call;
    }

    static String read(String path) throws Exception {
        Item config = new Item();
        config.setValue("url", base + path);
        config.setValue("user", "user");
        config.setValue("password", "secret");
        HttpConnection http = new HttpConnection(config);
        try {
            return http.get();
        } finally {
            http.close();
        }
    }

    @Test
    void insertsUpdatesAndDeletesInOneBatch() throws Exception {
        Call call = batch(part("POST " + base + "/Products", "{\"SKU\":\"Z-9\",\"Title\":\"Glue\",\"Price\":2.5}", 1),
            part("PATCH " + base + "/Products('A-1')", "{\"Price\":1.75}", 2),
            part("DELETE " + base + "/Products('C-3')", "", 3));

        assertEquals(3, call.records.size());
        assertEquals(base + "/Products('Z-9')", call.records.get(0).get("entry:id"));
        for (Map<String, String> r : call.records) assertNull(r.get("error_message"));
        String products = read("/Products");
        assertTrue(products.contains("\"SKU\":\"Z-9\",\"Title\":\"Glue\""), products);
        assertTrue(products.contains("\"Price\":1.75"), products);
        assertFalse(products.contains("C-3"), products);
    }

    @Test
    void eachFailedRequestGivesItsOwnErrorMessage() throws Exception {
        Call call = batch(part("POST " + base + "/Customers", "{\"ID\":40,\"Name\":\"Zed\",\"Fax\":\"1\"}", 1),
            part("PATCH " + base + "/Customers(99)", "{\"Name\":\"Nobody\"}", 2),
            part("PATCH " + base + "/Customers(4)", "{\"City\":\"Oslo\"}", 3));

        assertEquals(3, call.records.size());
        assertEquals("The property 'Fax' does not exist on type 'Demo.Customer'.", call.records.get(0).get("error_message"));
        assertNotNull(call.records.get(1).get("error_message"));
        assertNull(call.records.get(2).get("error_message"));
        assertTrue(read("/Customers(4)").contains("\"City\":\"Oslo\""));
    }

    @Test
    void aBatchWithoutUrlIsRefused() {
        Call call = new Call();
        call.in.put("postdata", "x");
        assertThrows(RsbException.class, () -> new BatchOperation().execute(call));
    }
}
