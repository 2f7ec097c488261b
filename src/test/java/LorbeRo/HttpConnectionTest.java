package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.ODataStub;

class HttpConnectionTest {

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

    static Item config(String... pairs) {
        Item item = new Item();
        for (int i = 0; i < pairs.length; i += 2) item.setValue(pairs[i], pairs[i + 1]);
        return item;
    }

    @Test
    void getsTheMetadataWithBasicAuth() throws Exception {
        HttpConnection http = new HttpConnection(config("url", base + "/$metadata", "user", "user", "password", "secret", "authscheme", "basic"));
        assertTrue(http.get().contains("<EntityType Name=\"Customer\">"));
        assertEquals("HTTP/1.1 200 OK", http.getStatusLine());
        assertEquals("application/xml", http.getContentType());
        http.close();
    }

    @Nested
    class Errors {
        @Test
        void aWrongPasswordFailsWithTheServersStatus() throws Exception {
            HttpConnection http = new HttpConnection(config("url", base + "/$metadata", "user", "user", "password", "wrong"));
            assertThrows(RsbException.class, http::get);
            assertEquals(401, http.getStatusCode());
            assertEquals("Unauthorized", http.getResponseText());
        }

        @Test
        void onlyHttpUrlsAreTaken() {
            RsbException ex = assertThrows(RsbException.class, () -> new HttpConnection(config("url", "ftp://host/x")));
            assertEquals("HttpException", ex.getCode());
        }
    }

    @Test
    void patchesThroughAPooledKeptAliveSession() throws Exception {
        Item item = config("user", "user", "password", "secret", "url", base + "/Customers(2)");
        HttpConnection first = new HttpConnection(item, "127.0.0.1", "pool");
        first.setContentType("application/json");
        first.setPostData("{\"City\":\"Lyon\"}");
        first.patch();
        assertEquals(204, first.getStatusCode());
        HttpConnection second = new HttpConnection(item, "127.0.0.1", "pool");
        assertTrue(second.isPooled());
        assertTrue(second.get().contains("\"City\":\"Lyon\""));
        assertTrue(second.isKeepAlive());
        HttpConnection.closeSessions("127.0.0.1");
    }

    @Test
    void pooledInstancesKeepTheirOwnStatusAndOutliveEachOthersClose() throws Exception {
        Item item = config("user", "user", "password", "secret", "url", base + "/$metadata");
        HttpConnection first = new HttpConnection(item, "127.0.0.1", "shared");
        HttpConnection second = new HttpConnection(item, "127.0.0.1", "shared");
        first.get();
        assertThrows(RsbException.class, () -> second.get(base + "/NoSuchSet"));
        assertEquals(404, second.getStatusCode());
        assertEquals(200, first.getStatusCode()); // the other instance's answer is not its own
        first.close();
        assertTrue(second.isPooled());
        second.get(base + "/$metadata");
        assertEquals(200, second.getStatusCode());
        HttpConnection.closeSessions("127.0.0.1");
    }

    @Test
    void uploadsCarryTheFormFields() throws Exception {
        ServerSocket ss = NetTestSupport.loopback();
        CompletableFuture<Object> server = NetTestSupport.serve(ss, s -> {
            InputStream in = s.getInputStream();
            int length = 0;
            for (String line; !(line = NetTestSupport.readLine(in)).isEmpty();)
                if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
            byte[] body = in.readNBytes(length);
            s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            return new String(body, StandardCharsets.UTF_8);
        });
        HttpConnection http = new HttpConnection(config("url", "http://127.0.0.1:" + ss.getLocalPort() + "/up"));
        http.setFormParam("title", "report");
        http.addFilePart("file", "a.txt", "abc".getBytes());
        http.upload();
        String body = (String) server.get(10, TimeUnit.SECONDS);
        assertTrue(body.contains("name=\"title\"\n\nreport\n"), body);
        assertTrue(body.contains("filename=\"a.txt\""), body);
    }

    @Test
    void aFirewallServerWithoutATypeIsTaken() {
        assertDoesNotThrow(() -> new HttpConnection(config("url", base + "/$metadata", "firewall_server", "127.0.0.1")));
    }

    @Nested
    class Replay {
        @TempDir
        Path dir;

        HttpConnection replaying(String file, String request) throws Exception {
            Path p = dir.resolve("t.txt");
            Files.writeString(p, file);
            HttpConnection http = new HttpConnection(config("url", "http://example.invalid/x", "__httptestfile", p.toString()));
            http.setPostData(request);
            HttpConnection.resetSequence();
            return http;
        }

        @Test
        void jsonRequestsAreComparedIgnoringOrderOnRequest() throws Exception {
            String file = "requestlines=2,2|responselines=3,3|validaterequest=json|ignoreorder|validatehttpmethod=post\r\n"
                + "{\"a\":1,\"b\":\"x\"}\r\n{\"ok\":true}\r\n";
            assertEquals("{\"ok\":true}\r\n", replaying(file, "{\"b\":\"x\",\"a\":1}").post());
            RsbException ex = assertThrows(RsbException.class, () -> replaying(file, "{\"a\":1,\"b\":\"y\"}").post());
            assertTrue(ex.getMessage().startsWith("Element values do not match"));
        }

        @Test
        void xmlRequestsCompareNamesPrefixesAndAttributes() throws Exception {
            String file = "requestlines=2,2|responselines=3,3\r\n<m:e xmlns:m='u' k='1'><c>*</c></m:e>\r\ndone\r\n";
            assertEquals("done\r\n", replaying(file, "<m:e xmlns:m='u' k='1'><c>any</c></m:e>").post());
            RsbException ex = assertThrows(RsbException.class, () -> replaying(file, "<n:e xmlns:n='u' k='1'><c>any</c></n:e>").post());
            assertTrue(ex.getMessage().startsWith("Prefixes do not match"));
        }
    }
}
