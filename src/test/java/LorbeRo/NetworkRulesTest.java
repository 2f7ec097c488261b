/*
 * Covers error paths and exact rules of the same network classes: failed handshakes with and
 * without a parent socket, cipher-suite filtering and ordering, the CRAM-MD5 signature, header
 * trimming, line-by-line file sending with reply status, output to a stream or to a file at an
 * offset, and LocalFileTransfer's base64 lines, listening mode and error reporting. Failures are
 * checked by the code on the thrown BufferException or ServerException, or by the events that
 * NetworkPartsTest.Owner records while NetworkPartsTest.run drives a channel.
 */
package LorbeRo;

import static LorbeRo.NetTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Rules and error paths of the network parts. */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class NetworkRulesTest {
    @TempDir
    Path dir;

    /**
     * The peer answers with a plain-text line where a TLS handshake reply should come, so any
     * handshake with it fails.
     */
    static ServerSocket notTls() throws IOException {
        ServerSocket ss = loopback();
        serve(ss, s -> {
            s.getOutputStream().write("220 plain text, not TLS\r\n".getBytes());
            return null;
        });
        return ss;
    }

    @Test
    void failedHandshakeRaisesError13003() throws Exception {
        ServerSocket ss = notTls();
        TlsClient client = new TlsClient(tls(dir));
        BufferException e = assertThrows(BufferException.class,
                () -> client.connect(connect(ss), "localhost", true, true, false, false, false));
        // 13003 marks a failed handshake, distinct from 13002, which TlsClient raises when the SSL
        // socket cannot be made.
        assertEquals(13003, e.code);

        // With a parent socket the handshake runs on a thread and the parent learns of the failure.
        ServerSocket ss2 = notTls();
        Object lock = new Object();
        // Parent and child share one lock object; the parent must then hold the very same
        // exception that connect throws.
        SocketBase parent = new SocketBase(lock);
        TlsClient child = new TlsClient(tls(dir), parent, lock);
        BufferException e2 = assertThrows(BufferException.class,
                () -> child.connect(connect(ss2), "localhost", true, true, false, false, false));
        assertEquals(13003, e2.code);
        assertSame(e2, parent.pendingError);

        // A parent with a lock of its own: the wait lets the handshake thread in rather than hanging.
        ServerSocket ss3 = notTls();
        // Here the parent is made with a null lock and the child is given null as well.
        TlsClient child2 = new TlsClient(tls(dir), new SocketBase(null), null);
        // assertTimeoutPreemptively runs connect on another thread and fails after 20 seconds
        // instead of letting a deadlock run into the class timeout.
        BufferException e3 = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(BufferException.class,
                () -> child2.connect(connect(ss3), "localhost", true, true, false, false, false)));
        assertEquals(13003, e3.code);
    }

    @Test
    void cipherSuitesAreFilteredAndDheMovedForward() throws Exception {
        TlsClient client = new TlsClient(tls(dir));
        client.sslSocket = (SSLSocket) tls(dir).getSocketFactory().createSocket();
        // The list has an empty entry between ";;" and spaces around names, which must be skipped
        // and trimmed.
        client.setCipherSuites("TLS_DHE_RSA_WITH_AES_256_GCM_SHA384; TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384;;"
                + " TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 ; TLS_DHE_RSA_WITH_AES_256_CBC_SHA256");
        client.setMinStrength(200);
        client.setPreferDhe(true);
        client.applyCipherSuites(true);
        // With minimum strength 200 the 128-bit AES suite drops out while the 256-bit ones stay,
        // and preferDhe puts both DHE suites first, in their given order, ahead of the ECDHE one.
        assertArrayEquals(new String[] { "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384", "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
                "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384" }, client.sslSocket.getEnabledCipherSuites());
        assertTrue(client.sslSocket.getUseClientMode());
    }

    @Test
    void signatureIsCramMd5() {
        // RFC 2195's example.
        TransferSession session = new TransferSession(null, null);
        // Takes the server's challenge as base64 bytes, the user and the password, and returns
        // base64 bytes that compare as ASCII text.
        byte[] sig = session.computeSignature(
                "PDE4OTYuNjk3MTcwOTUyQHBvc3RvZmZpY2UucmVzdG9uLm1jaS5uZXQ+".getBytes(), "tim", "tanstaaftanstaaf");
        assertEquals("dGltIGI5MTNhNjAyYzdlZGE3YTQ5NWI0ZTZlNzMzNGQzODkw", new String(sig));
    }

    @Test
    void headersAreTrimmedAtTheFirstBlankLine() {
        // A last line without a line end gets CRLF, a lone trailing CR is completed to CRLF,
        // everything from the first blank line on is cut, and null gives "".
        assertEquals("A: 1\r\nB: 2\r\n", TransferSession.trimHeaders("A: 1\r\nB: 2"));
        assertEquals("abc\r\n", TransferSession.trimHeaders("abc\r"));
        assertEquals("H: x\r\n", TransferSession.trimHeaders("H: x\r\n\r\nbody\r\n\r\n"));
        assertEquals("", TransferSession.trimHeaders(null));
    }

    @Test
    void linesAreResentWithLineEndAndStatusFollowsReplyCode() throws Exception {
        ServerSocket ss = loopback();
        CompletableFuture<Object> server = serve(ss, s -> {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            // Nine bytes is "x\r\ny\r\nz\r\n": all three lines end in CRLF, including the last,
            // which had no line end in the file.
            byte[] lines = in.readNBytes(9);
            readLine(in); // NOOP
            // Both replies arrive in one write; NOOP consumes the first, and the second waits in
            // the stream for the next waitForResponse.
            out.write("250 ok\r\n550 no\r\n".getBytes());
            // Blocks until the client closes, keeping the connection open until closeConnection.
            in.read(); // wait for the client to close
            return new String(lines, StandardCharsets.US_ASCII);
        });
        TransferSession session = new TransferSession(null, connect(ss), null);
        // Status follows the reply code: 250 matches expectedStatus and gives 2, while 550 does
        // not and gives 1.
        session.expectedStatus = 250;
        session.sendFile(write(dir, "l.txt", "x\ny\r\nz").toString(), 1, 0, true);
        session.sendCommand("NOOP", "\r\n");
        assertEquals("250 ok", session.getResponse());
        assertEquals(2, session.status);
        session.waitForResponse();
        assertEquals("550 no", session.getResponse());
        assertEquals(1, session.status);
        // Closing sets phase 1, and any later wait on the connection fails with 32000.
        session.closeConnection(false, true);
        assertEquals(1, session.phase);
        assertEquals("x\r\ny\r\nz\r\n", server.get(10, TimeUnit.SECONDS));
        BufferException closed = assertThrows(BufferException.class, session::waitForResponse);
        assertEquals(32000, closed.code);

        // Lines sent to a given stream go there, not to the (closed) connection.
        ByteArrayOutputStream to = new ByteArrayOutputStream();
        // The converted lines go to the stream given here, the same bytes the server got.
        session.sendFileTo(dir.resolve("l.txt").toString(), 1, 0, true, to);
        assertEquals("x\r\ny\r\nz\r\n", to.toString());
    }

    @Test
    void receivedDataGoesToStreamOrFileAtPosition() throws Exception {
        TransferSession session = new TransferSession(null, null);
        Path out = write(dir, "out.bin", "12345");
        session.setOutputFile(out.toString());
        // Writing starts at byte 3 of "12345": "xy" replaces "45" and the CRLF terminator extends
        // the file, giving "123xy\r\n".
        session.openFile(3);
        session.writeData("xy".getBytes(), SocketConnection.CRLF_BYTES);
        // Closing flushes the file before it is read back.
        session.closeStreams();
        assertEquals("123xy\r\n", Files.readString(out));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        session.setOutputStream(stream); // preferred over the file
        // With an output stream set, the data goes there; an empty terminator adds nothing after
        // it.
        session.writeData("s".getBytes(), new byte[0]);
        assertEquals("s", stream.toString());

        session.setInputFile(dir.resolve("none").toString());
        // A missing input file fails with 303, and an output path whose folders do not exist fails
        // with 304.
        assertEquals(303, assertThrows(BufferException.class, session::pendingBytes).code);
        session.setOutputFile(dir.resolve("no/such/dir/f").toString());
        assertEquals(304, assertThrows(BufferException.class, () -> session.openFile(0)).code);
        // errorMode 1 makes openFile keep the error in lastError instead of throwing.
        session.errorMode = 1;
        session.openFile(0);
        assertEquals(304, session.lastError.code);
    }

    static byte[] b64(String s) {
        // Encodes text the way a base64 peer would send it.
        return Base64.getEncoder().encode(s.getBytes());
    }

    @Test
    void encodedLinesSplitAcrossChunksAreJoined() {
        NetworkPartsTest.Owner owner = new NetworkPartsTest.Owner(0);
        LocalFileTransfer channel = new LocalFileTransfer(owner, null);
        // State 4 with the codec on decodes each chunk and holds a partial line until its CRLF, so
        // "ab", "cd", "ef\r\ngh\r\ni" and "j\r\n" give the lines abcdef, gh and ij.
        channel.setState(4);
        channel.toggleCodec(true, 76);
        for (String chunk : new String[] { "ab", "cd", "ef\r\ngh\r\ni", "j\r\n" })
            channel.onData(b64(chunk), false);
        assertEquals("line:abcdef;line:gh;line:ij;", owner.events.toString());
    }

    @Test
    void dataChannelDeliversLinesAndSendsEncoded() throws Exception {
        ServerSocket ss = loopback();
        serve(ss, s -> {
            s.getOutputStream().write("first\r\nsecond\r\n".getBytes());
            return null;
        });
        NetworkPartsTest.Owner owner = new NetworkPartsTest.Owner(ss.getLocalPort());
        LocalFileTransfer channel = new LocalFileTransfer(owner, null);
        // State 5 hands each CRLF-ended line to fireLine without its line end, then ends with
        // direction 1.
        channel.setState(5);
        NetworkPartsTest.run(channel, owner);
        assertEquals("line:first;line:second;end:1;", owner.events.toString());

        // Values 0 to 255, then 0 to 43, so every byte value must survive the encoding.
        byte[] content = new byte[300];
        for (int i = 0; i < content.length; i++)
            content[i] = (byte) i;
        ServerSocket ss2 = loopback();
        CompletableFuture<Object> server = serve(ss2, s -> readAll(s.getInputStream()));
        NetworkPartsTest.Owner owner2 = new NetworkPartsTest.Owner(ss2.getLocalPort());
        LocalFileTransfer sender = new LocalFileTransfer(owner2, null);
        sender.setState(2);
        sender.toggleCodec(true, 76); // lines of 50 characters, rounded down to 48
        sender.setInput(new ByteArrayInputStream(content));
        NetworkPartsTest.run(sender, owner2);
        String sent = new String((byte[]) server.get(10, TimeUnit.SECONDS), StandardCharsets.US_ASCII);
        // The first line break comes after 48 characters, and the MIME decoder ignores the CRLFs,
        // so decoding gives back the 300 bytes.
        assertEquals(48, sent.indexOf("\r\n"));
        assertArrayEquals(content, Base64.getMimeDecoder().decode(sent));
    }

    @Test
    void dataChannelListensInConnectMode2() throws Exception {
        NetworkPartsTest.Owner owner = new NetworkPartsTest.Owner(0);
        LocalFileTransfer channel = new LocalFileTransfer(owner, null);
        // In connect mode 2 the channel listens on its own server socket and the peer connects to
        // it.
        channel.connectMode = 2;
        channel.setState(3);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        channel.setOutput(got);
        channel.begin();
        channel.resume();
        channel.doEvents(); // the first transfer event only starts listening
        assertFalse(channel.isConnected());
        // Closing the peer after its write is what ends the transfer and lets the loop below stop.
        try (java.net.Socket peer = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), channel.server.getLocalPort())) {
            peer.getOutputStream().write("pushed".getBytes());
        }
        while (!owner.ended)
            channel.doEvents();
        assertEquals("pushed", got.toString());
    }

    @Test
    void dataChannelErrors() throws Exception {
        NetworkPartsTest.Owner owner = new NetworkPartsTest.Owner(0);
        LocalFileTransfer channel = new LocalFileTransfer(owner, null);
        channel.setState(3);
        channel.setOutput(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
        // A failed write during receive is thrown straight from onData as 304, with the stream's
        // message after "Can't write to LocalFile: ".
        ServerException e = assertThrows(ServerException.class, () -> channel.onData(new byte[] { 1 }, false));
        assertEquals(304, e.code);
        assertEquals("Can't write to LocalFile: disk full", e.getMessage());

        ServerSocket ss = loopback();
        serve(ss, s -> readAll(s.getInputStream()));
        NetworkPartsTest.Owner owner2 = new NetworkPartsTest.Owner(ss.getLocalPort());
        LocalFileTransfer sender = new LocalFileTransfer(owner2, null);
        sender.setState(2);
        sender.setInput(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("bad sector");
            }
        });
        NetworkPartsTest.run(sender, owner2);
        // A read failure while sending is reported through onError, then the transfer ends with
        // direction 0.
        assertEquals("error:Could not read LocalFile: bad sector;end:0;", owner2.events.toString());

        // A failed send is reported, not ended as if the upload were complete.
        ServerSocket ss2 = loopback();
        serve(ss2, s -> readAll(s.getInputStream()));
        NetworkPartsTest.Owner owner3 = new NetworkPartsTest.Owner(ss2.getLocalPort());
        // send is overridden to always fail with 302, so the error and end:0 come from the send
        // path, not from reading the input.
        LocalFileTransfer failing = new LocalFileTransfer(owner3, null) {
            @Override
            void send(byte[] b, int off, int len, int mode) {
                throw new ServerException(302, "Cannot send: connection reset");
            }
        };
        failing.setState(2);
        failing.setInput(new ByteArrayInputStream("data".getBytes()));
        NetworkPartsTest.run(failing, owner3);
        assertEquals("error:Cannot send: connection reset;end:0;", owner3.events.toString());
    }
}
