/*
 * Tests ODataResponseParser by feeding it response bodies with a content type and reading the
 * records it pushes into a recording Call. The cases cover the OData JSON, verbose JSON and Atom
 * forms. They check how nested values are flattened into underscore-joined names, and how nulls,
 * dates, ids, counts and next links come out. The Errors group expects ConnectionException or
 * RsbException carrying the server's message, including one case that goes through GetEntitiesTest
 * against a local ODataStub.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import stubs.ODataStub;

class ODataResponseParserTest {

    /**
     * Turns the setting pairs into the call's input, parses the body, and returns every record
     * pushed during the parse.
     */
    static List<Item> parse(String body, String contentType, String... settings) {
        GetEntitiesTest.Call call = new GetEntitiesTest.Call(GetEntitiesTest.item(settings));
        new ODataResponseParser(new RequestContext(call)).parse(body, contentType);
        return call.records;
    }

    @Test
    void jsonNestedCollectionAndExpandedValues() {
        // The body mixes the less obvious cases: escaped quotes, a complex value nested two
        // levels, a collection typed through @odata.type, a null, a /Date(ms)/ value, and an
        // expanded navigation that is empty in the second entity.
        List<Item> rows = parse("{\"value\":[{\"ID\":1,\"Name\":\"A \\\"q\\\"\",\"Addr\":{\"City\":\"X\",\"Geo\":{\"Lat\":1.5}},"
                + "\"Tags@odata.type\":\"#Collection(String)\",\"Tags\":[\"a\",\"b\"],\"Note\":null,\"When\":\"/Date(1000)/\","
                + "\"Orders\":[{\"OrderID\":10},{\"OrderID\":11}]},{\"ID\":2,\"Orders\":[]}]}",
                "application/json;odata.metadata=minimal", "expand", "Orders($top=2)");
        assertEquals(2, rows.size());
        Item first = rows.get(0);
        assertEquals("A \"q\"", first.firstValue("properties:Name"));
        assertEquals("X", first.firstValue("properties:Addr_City"));
        assertEquals("1.5", first.firstValue("properties:Addr_Geo_Lat"));
        assertEquals("[\"a\",\"b\"]", first.firstValue("properties:Tags"));
        assertEquals(0, first.valueCount("properties:Note"));
        // A complex property gives no value of its own; only its leaf members appear, with their
        // names joined by underscores.
        assertEquals(0, first.valueCount("properties:Addr"));
        // Worked example: /Date(1000)/ is 1000 ms after the epoch, which is written as
        // 1970-01-01T00:00:01Z.
        assertEquals("1970-01-01T00:00:01Z", first.firstValue("properties:When"));
        // The expanded property is kept as JSON that reads again as its own entities.
        List<Item> orders = GetEntitiesTest.run(GetEntitiesTest.item("data", first.firstValue("odata:InlineOrders")));
        assertEquals("10", orders.get(0).firstValue("properties:OrderID"));
        assertEquals("11", orders.get(1).firstValue("properties:OrderID"));
    }

    @Test
    void keyValuesBuildTheIdAsTypedLiterals() {
        List<Item> rows = parse("{\"value\":[{\"ID\":1,\"Code\":\"O'B\",\"Amount\":2.5}]}", "application/json",
                "keynames", "ID,Code,Amount", "keytypes", "Edm.Int64,Edm.String,Edm.Decimal", "tablehref", "http://h/S/");
        // The trailing slash of tablehref is dropped before the key list is added. Each key is
        // then written by its type: Int64 1 becomes 1l, the quote in O'B is doubled, and Decimal
        // 2.5 becomes 2.5m.
        assertEquals("http://h/S(ID=1l,Code='O''B',Amount=2.5m)", rows.get(0).firstValue("entry:id"));
    }

    @Test
    void verboseJsonTakesMetadataIdOnceEtagCountAndNextLink() {
        // The first entity has both id and uri in __metadata, and the second has only uri, which
        // then serves as its id.
        List<Item> rows = parse("{\"d\":{\"results\":[{\"__metadata\":{\"id\":\"http://h/S(1)\",\"uri\":\"http://h/S(1)/x\",\"etag\":\"W/1\"},\"ID\":1},"
                + "{\"__metadata\":{\"uri\":\"http://h/S(2)\"},\"ID\":2}],\"__count\":\"2\",\"__next\":\"http://h/S?$skiptoken=2\"}}", "application/json");
        // A count of one shows that the id is not added a second time from uri.
        assertEquals(1, rows.get(0).valueCount("entry:id"));
        assertEquals("http://h/S(1)", rows.get(0).firstValue("entry:id"));
        assertEquals("W/1", rows.get(0).firstValue("entry:entry_etag"));
        assertEquals("http://h/S(2)", rows.get(1).firstValue("entry:id"));
        // The count is read on the first row and the next link on the last row.
        assertEquals("2", rows.get(0).firstValue("odata:count"));
        assertEquals("http://h/S?$skiptoken=2", rows.get(1).firstValue("meta:nextpage"));
    }

    @Test
    void atomFeedPropertiesNullsComplexValuesDatesAndNextLink() {
        // The Atom feed covers the feed-level count, an entry etag attribute, an XML entity,
        // m:null, a nested complex element, and a DateTime with milliseconds.
        List<Item> rows = parse("<feed xmlns:m=\"m\" xmlns:d=\"d\"><m:count>7</m:count><entry m:etag=\"W/1\"><id>http://h/S(1)</id>"
                + "<content><m:properties><d:ID m:type=\"Edm.Int32\">1</d:ID><d:Name>A &amp; B</d:Name><d:Note m:null=\"true\"/>"
                + "<d:Addr><d:City>X</d:City></d:Addr><d:When m:type=\"Edm.DateTime\">2024-01-05T10:00:00.000</d:When></m:properties></content></entry>"
                + "<entry><id>http://h/S(2)</id><content><m:properties><d:ID>2</d:ID></m:properties></content></entry>"
                + "<link rel=\"next\" href=\"http://h/S?$skiptoken=2&amp;x=1\"/></feed>", "application/atom+xml");
        assertEquals(2, rows.size());
        Item first = rows.get(0);
        assertEquals("http://h/S(1)", first.firstValue("entry:id"));
        assertEquals("W/1", first.firstValue("entry:entry_etag"));
        assertEquals("A & B", first.firstValue("properties:Name"));
        assertEquals(0, first.valueCount("properties:Note"));
        assertEquals("X", first.firstValue("properties:Addr_City"));
        // The .000 milliseconds of the DateTime are dropped from the output.
        assertEquals("2024-01-05T10:00:00", first.firstValue("properties:When"));
        // The feed's count is also found on the second entry, not only the first.
        assertEquals("7", rows.get(1).firstValue("odata:count"));
        assertEquals("http://h/S?$skiptoken=2&x=1", rows.get(1).firstValue("meta:nextpage"));
    }

    @Test
    void everyAtomEntryNamesItsComplexMembersAlike() {
        String entry = "<entry><content><m:properties><d:ID>%d</d:ID><d:Addr><d:City>C%d</d:City></d:Addr></m:properties></content></entry>";
        // The template is filled with 1,1 and 2,2, so the second entry repeats the first's complex
        // member with a different city; both rows must name it Addr_City.
        List<Item> rows = parse("<feed xmlns:m=\"m\" xmlns:d=\"d\">" + String.format(entry + entry, 1, 1, 2, 2) + "</feed>", "application/atom+xml");
        assertEquals("C1", rows.get(0).firstValue("properties:Addr_City"));
        assertEquals("C2", rows.get(1).firstValue("properties:Addr_City"));
    }

    @Test
    void aBareReadOfACollectionGivesARowPerElement() {
        GetEntitiesTest.Call call = new GetEntitiesTest.Call(GetEntitiesTest.item());
        ODataResponseParser parser = new ODataResponseParser(new RequestContext(call));
        // jsonBare is set before parse, and each element of value then yields its own row.
        parser.jsonBare = true;
        parser.parse("{\"value\":[{\"ID\":1},{\"ID\":2}]}", "application/json");
        assertEquals(2, call.records.size());
    }

    @Nested
    class Errors {
        void assertServerError(String message, String body, String contentType) {
            // The two-argument-plus form expects code "500", which is what the server-error bodies
            // below are reported with.
            assertServerError("500", message, body, contentType);
        }

        void assertServerError(String code, String message, String body, String contentType) {
            ConnectionException e = assertThrows(ConnectionException.class, () -> parse(body, contentType));
            assertEquals(code, e.getCode());
            assertEquals(message, e.getMessage());
        }

        @Test
        void errorBodiesGiveTheServersMessage() {
            // Each message line ends in CRLF; in the XML case, the innererror message is added as
            // a second line.
            assertServerError("No set\r\n", "{\"error\":{\"code\":\"404\",\"message\":\"No set\"}}", "application/json");
            assertServerError("Bad \"x\"\r\n", "{\"odata.error\":{\"code\":\"\",\"message\":{\"lang\":\"en\",\"value\":\"Bad \\\"x\\\"\"}}}", "application/json");
            assertServerError("Bad & worse\r\nDetail\r\n", "<error><code>1</code><message>Bad &amp; worse</message>"
                    + "<innererror><message>Detail</message></innererror></error>", "application/xml");
        }

        @Test
        void aWrongDateIsReportedWithItsProperty() {
            // An unparsable Edm.DateTime value raises code "datetime" with the property name and
            // the raw value in the message.
            assertServerError("datetime", "Unable to determine the DateTime value of When. The value returned was: soon",
                    "<entry xmlns:m=\"m\" xmlns:d=\"d\"><content><m:properties><d:When m:type=\"Edm.DateTime\">soon</d:When></m:properties></content></entry>", "application/xml");
        }

        @Test
        void theServicesErrorForAMissingEntitySet() throws Exception {
            ODataStub stub = new ODataStub(0, null, null);
            String base = "http://127.0.0.1:" + stub.start(0);
            try {
                ConnectionException e = assertThrows(ConnectionException.class,
                        () -> GetEntitiesTest.run(GetEntitiesTest.item("urltype", "entityhref", "url", base + "/Nope")));
                assertEquals("Resource not found for the segment 'Nope'.\r\n", e.getMessage());
            } finally {
                stub.stop();
            }
        }

        @Test
        void malformedJsonIsRefused() {
            // The trailing comma before ] makes the JSON malformed, and the parser reports it with
            // code "json".
            RsbException e = assertThrows(RsbException.class, () -> parse("{\"value\":[{\"ID\":1,]}", "application/json"));
            assertEquals("json", e.getCode());
        }
    }
}
