/*
 * Tests several runtime pieces separately. ODataQueryStatement is tested on streamed $metadata,
 * deferred server errors and the JSON content-type rule. RsbGetInfoOperation is tested listing
 * parameters by type and name mask. HttpHeadersProvider is tested with a filtered copy. RemoteFeed
 * is tested posting or reading from a local HttpServer. The metadata and feed tests each start a
 * local server and stop it in finally; the other tests need no network.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import stubs.ODataStub;

class OpsPartsTest {

    /** An owner that keeps the element paths and attribute values its statement reports. */
    static class Owner implements ResultListener {
        final List<String> events = new ArrayList<String>();
        public void onResult(String prefix, byte[] data, String column, String constraint, String methodId, boolean[] step) {}
        public void onMessage(String prefix, String text) {}
        public void onElement(String path, int type, String name) { events.add(path); }
        public void onAttribute(String name, String value) { events.add(name + "=" + value); }
    }

    static PropertyRequest set(String name, String value) {
        PropertyRequest r = new PropertyRequest();
        r.name = name;
        r.value = value;
        return r;
    }

    @Test
    void statementReportsTheElementsOfTheServicesMetadataOnceTheDocumentIsWhole() throws Exception {
        // The stub requires user and secret, so the $metadata request sends them as Basic
        // credentials; the stub is stopped before parsing because the statement works only from
        // the fetched text.
        ODataStub stub = new ODataStub(0, "user", "secret");
        int port = stub.start(0);
        String metadata;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/$metadata").openConnection();
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8)));
            metadata = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            stub.stop();
        }
        Owner owner = new Owner();
        ODataQueryStatement st = new ODataQueryStatement(owner, null);
        // Streaming input is switched on before any text is appended.
        st.handleProperty(set("SupportStreamingInput", "true"));
        // Splitting at the midpoint leaves the document incomplete after the first append, and the
        // owner must have seen no events at that point.
        int half = metadata.length() / 2;
        st.appendString(metadata.substring(0, half));
        assertTrue(owner.events.isEmpty());
        st.appendString(metadata.substring(half));
        assertTrue(owner.events.contains("Name=Customers"));
        assertTrue(owner.events.contains("Name=Products"));
        assertTrue(owner.events.contains("/edmx:Edmx/edmx:DataServices/Schema/EntityContainer/EntitySet"));
        assertTrue(st.isAcceptedTag("EntityContainer"));
        // DataServices is the only property name the statement reports for this document.
        assertEquals(List.of("DataServices"), new ArrayList<Object>(st.getPropertyNames()));
    }

    @Test
    void deferredErrorAndRequiredJsonContentType() {
        // A plain Object is passed as the owner, so no listener events are observed here.
        ODataQueryStatement st = new ODataQueryStatement(new Object(), null);
        // With the deferred message set, a feed without an error passes, while an m:error document
        // throws ServerException with code 0 and the message text, and keeps "404" as the error
        // code.
        st.setDeferredMessage("error");
        st.appendString("<feed><title>no error here</title></feed>");
        ServerException e = assertThrows(ServerException.class, () -> st.appendString(
            "<m:error xmlns:m='http://schemas.microsoft.com/ado/2007/08/dataservices/metadata'><m:code>404</m:code><m:message xml:lang='en'>Resource not found.</m:message></m:error>"));
        assertEquals(0, e.getCode());
        assertEquals("Resource not found.", e.getMessage());
        assertEquals("404", st.getErrorCode());
        // Once RequireJSONContentType is on, a body fails with code 10232 while no JSON content
        // type has been set.
        st.handleProperty(set("RequireJSONContentType", "true"));
        e = assertThrows(ServerException.class, () -> st.onBody("{}"));
        assertEquals(10232, e.getCode());
        // After the content type is set and the deferred message is cleared, the body is parsed
        // and its root element name is recorded.
        st.setContentType("application/json");
        st.setDeferredMessage("");
        st.onBody("<a/>");
        assertEquals("a", st.getElementName());
    }

    /**
     * Runs RsbGetInfoOperation with inputs built from name/value pairs and returns the rows it
     * produced.
     */
    static Vector<ItemData> getInfo(String... inputs) throws Exception {
        ExecutionContext ctx = new ExecutionContext();
        Item input = new Item();
        for (int i = 0; i < inputs.length; i += 2) input.setValue(inputs[i], inputs[i + 1]);
        return ctx.run(new RsbGetInfoOperation(), input.data);
    }

    @Test
    void getInfoListsARegisteredOperationByClassNameAndInfoXmlByTypeAndMask() throws Exception {
        // The registered SearchEntity operation, filtered to outputs with mask *, gives two rows,
        // the first being id.
        Vector<ItemData> rows = getInfo("name", "SearchEntity", "type", "output", "mask", "*");
        assertEquals(2, rows.size());
        assertEquals("id", rows.get(0).getValue("name"));
        assertEquals("output", rows.get(0).getValue("type"));
        assertEquals("Id of the returned entity.", rows.get(0).getValue("description"));
        // With type input and mask a*, only ab qualifies: b fails the mask and ac is an output.
        // Its required and default attributes come back as req and def.
        rows = getInfo("name", "x", "type", "input", "mask", "a*",
            "info_xml", "<rsb:info><input name='ab' required='true' default='1'/><input name='b'/><output name='ac'/></rsb:info>");
        assertEquals(1, rows.size());
        assertEquals("true", rows.get(0).getValue("req"));
        assertEquals("1", rows.get(0).getValue("def"));
        RsbException e = assertThrows(RsbException.class, () -> getInfo("name", "noSuchOperation", "type", "all"));
        // The not-found message shows the operation name in lowercase.
        assertTrue(e.getMessage().contains("nosuchoperation was not found"));
    }

    @Test
    void headersSetOnAProviderAreSeenThroughItsFilteredCopy() {
        ExecutionContext ctx = new ExecutionContext();
        HttpHeadersProvider headers = new HttpHeadersProvider(ctx);
        headers.setHeader("Content-Type", "application/json");
        headers.setHeader("X-Trace", "7");
        // Setting Content-Type on the provider also sets the context's httpContext.contentType.
        assertEquals("application/json", ctx.httpContext.contentType);
        HttpHeadersProvider xOnly = (HttpHeadersProvider) headers.withFilter("X-*", false);
        assertEquals(List.of("X-Trace"), new ArrayList<Object>(xOnly.getHeaderNames(null, false)));
        // The filtered copy lists only X-Trace, and finds it through the lowercase name x-trace.
        assertEquals("7", xOnly.getHeader("x-trace", false));
    }

    @Test
    void remoteFeedPostsTheRecordWhereAskedAndRaisesAnErrorItemOfTheFeed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A POST echoes its request body back; any other method gets two JSON lines, the second of
        // which carries error_code and error_message.
        server.createContext("/", x -> {
            byte[] body = x.getRequestMethod().equals("POST") ? x.getRequestBody().readAllBytes()
                : "{\"a\":\"1\"}\n{\"error_code\":\"e1\",\"error_message\":\"bad\"}\n".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ExecutionContext ctx = new ExecutionContext();
            ctx.getInputData().set("Name", "A b");
            RequestInfo post = new RequestInfo();
            post.method = "POST";
            // The POST request info is registered under /Echo while the feed path is /echo. The
            // echoed Name value shows that POST was used, because a GET would have returned the
            // two JSON lines instead.
            ctx.requestInfos.put(FeedUtil.urlKey(base + "/Echo"), post);
            RemoteFeed feed = new RemoteFeed(base);
            feed.setPath("/echo");
            feed.load(ctx, false);
            assertEquals("A b", ctx.records.get(0).getValue("Name"));
            feed.setPath("/feed");
            // The second load keeps the first line as a record and then raises the error line as a
            // ConnectionException with its code and message.
            ConnectionException e = assertThrows(ConnectionException.class, () -> feed.load(ctx, false));
            assertEquals("e1", e.getCode());
            assertEquals("bad", e.getMessage());
            // The record read before the error is still there, after the echoed one.
            assertEquals("1", ctx.records.get(1).getValue("a"));
        } finally {
            server.stop(0);
        }
    }
}
