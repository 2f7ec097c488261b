package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import stubs.ODataStub;

class HttpHeadersTest {

    /** Sends a raw GET and returns the status line and header block of the answer. */
    static String[] head(int port, String path, String auth) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream out = s.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nAuthorization: Basic "
                + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = s.getInputStream();
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            int end = text.indexOf("\r\n\r\n");
            return new String[] {text.substring(0, text.indexOf("\r\n")), text.substring(text.indexOf("\r\n") + 2, end + 2)};
        }
    }

    @Test
    void readsTheHeadersOfTheStandInsAnswers() throws Exception {
        ODataStub stub = new ODataStub(0, "user", "secret");
        int port = stub.start(0);
        try {
            String[] ok = head(port, "/$metadata", "user:secret");
            Vector v = new Vector();
            HttpHeaders.parseInto(v, ok[1]);
            assertEquals("HTTP/1.1 200 OK", ok[0]);
            assertEquals("application/xml", HttpHeaders.findHeader(v, "CONTENT-TYPE").getValue());
            String[] denied = head(port, "/$metadata", "user:wrong");
            HttpHeaders.parseInto(v, denied[1]);
            assertTrue(denied[0].startsWith("HTTP/1.1 401"));
            assertEquals("Basic realm=\"odata\"", HttpHeaders.findHeader(v, "www-authenticate").getValue());
        } finally {
            stub.stop();
        }
    }

    @Test
    void foldedQuotedAndNamelessLines() {
        HttpHeaders h = new HttpHeaders("X-A: one\r\n two\r\n\"b:c\": v\r\n: more\r\nbroken\r\n");
        assertEquals(2, h.headerCount());
        assertEquals("one two", HttpHeaders.unfold(h.getValue(0)));
        assertEquals("\"b:c\"", h.getName(1));
        assertEquals("v more", h.getValue(1));
        // A nameless first line has no header to go onto and is kept as a nameless header.
        HttpHeaders first = new HttpHeaders(": lone\r\nX-B: b\r\n");
        assertEquals(2, first.headerCount());
        assertEquals("lone", first.getValue(0));
        assertEquals("X-B", first.getName(1));
    }

    @Test
    void aClonedNamedBufferHasItsOwnText() throws Exception {
        NamedBuffer original = new NamedBuffer("n", "first");
        NamedBuffer copy = (NamedBuffer) original.clone();
        copy.setText("second");
        assertEquals("first", original.getText());
        assertEquals("second", copy.getText());
    }

    @Test
    void cookiesTakeNameFromTheFirstPieceAndAttributesFromAny() {
        String header = "sid=a=b; Path=/; domain=example.org; Expires=Wed, 21 Oct 2026 07:28:00 GMT; Secure";
        Cookie c = Cookie.parse(header);
        assertEquals(List.of("sid", "a=b", "/", "example.org", "Wed, 21 Oct 2026 07:28:00 GMT"),
            List.of(c.getName(), c.getValue(), c.getPath(), c.getDomain(), c.getExpires()));
        assertTrue(c.isSecure());
        assertFalse(c.isSession());
        Cookie2 c2 = Cookie2.parse("sid=x; Path=/; Domain=example.org");
        assertEquals(List.of("", false), List.of(c2.getExpires(), c2.isSecure()));
        assertEquals(new Cookie2("sid", "y", "", "example.org", "/", true, true), c2);
        assertNull(Cookie.parse(" ; "));
    }
}
