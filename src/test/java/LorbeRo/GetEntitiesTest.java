package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import stubs.ODataStub;

class GetEntitiesTest {

    static Item item(String... pairs) {
        Item item = new Item();
        for (int i = 0; i < pairs.length; i += 2) item.setValue(pairs[i], pairs[i + 1]);
        return item;
    }

    /** A call with the given inputs that keeps its output records. */
    static class Call implements CallHandler {
        final Item input;
        final List<Item> records = new ArrayList<Item>();
        Item current = new Item();

        Call(Item input) { this.input = input; }
        public String getInput(String name) { return input.firstValue(name); }
        public Item getInputItem() { return input; }
        public void setOutput(String name, String value) { current.setAttribute(name, value); }
        public void setIndexedOutput(String name, String value, int index) { throw new UnsupportedOperationException(); }
        public void pushRecord() { records.add(current); current = new Item(); }
        public Object getService(String name) { return null; }
        public String getProperty(String name) { return input.firstValue(name); }
    }

    static List<Item> run(Item settings) {
        Call call = new Call(settings);
        new GetEntities().execute(call);
        return call.records;
    }

    @Test
    void readsAnEntitySetWithQueryOptionsAndPagesThroughNextLinks() throws Exception {
        ODataStub stub = new ODataStub(2, "user", "secret");
        String base = "http://127.0.0.1:" + stub.start(0);
        try {
            Item settings = item("user", "user", "password", "secret", "authscheme", "basic", "urltype", "entityhref",
                    "url", base + "/Customers", "tablehref", base + "/Customers/", "filter", "ID gt 1 and City ne 'Paris'", "orderby", "Name desc", "top", "3",
                    "count", "true", "keynames", "ID", "keytypes", "Edm.Int32");
            List<Item> page = run(settings);
            List<String> names = new ArrayList<String>();
            for (Item row : page) names.add(row.firstValue("properties:Name"));
            assertEquals(List.of("Eve", "Dave"), names);
            // the service's id (@odata.id) comes before the one built from keynames
            assertEquals(base + "/Customers(5)", page.get(0).firstValue("entry:id"));
            assertEquals("3", page.get(1).firstValue("odata:count"));
            String next = page.get(0).firstValue("meta:nextpage");
            assertTrue(next.startsWith(base + "/Customers?"), next);

            settings.setValue("urltype", "direct");
            settings.setValue("url", next);
            page = run(settings);
            assertEquals(1, page.size());
            assertEquals("Carol", page.get(0).firstValue("properties:Name"));
            assertEquals("Berlin", page.get(0).firstValue("properties:City"));
            assertNull(page.get(0).firstValue("meta:nextpage"));
        } finally {
            stub.stop();
        }
    }
}
