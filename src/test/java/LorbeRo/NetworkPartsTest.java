/*
 * Runs the network classes against real loopback peers built with NetTestSupport: TlsClient
 * handshakes with a JDK TLS server, TransferSession drives a reply-and-command exchange and sends
 * a file with line-end conversion, and LocalFileTransfer downloads into a stream and uploads from
 * one. Each server side runs in a serve future, and its result is checked after the client side
 * finishes. Owner records the data channel's callbacks as text so their order can be asserted, and
 * the class-level timeout bounds any hang.
 */
package LorbeRo;

import static LorbeRo.NetTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Job L6 on loopback: a TLS handshake, a line session that sends a file, and a data channel. */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class NetworkPartsTest {
    @TempDir
    Path dir;

    @Test
    void tlsClientHandshakesWithJdkServer() throws Exception {
        // Built from the same cached context as the client, so the self-signed certificate
        // verifies.
        SSLServerSocket ss = (SSLServerSocket) tls(dir).getServerSocketFactory().createServerSocket(0, 1,
                java.net.InetAddress.getLoopbackAddress());
        CompletableFuture<Object> server = serve(ss, s -> {
            s.getOutputStream().write("hello over tls\n".getBytes(StandardCharsets.US_ASCII));
            return null;
        });
        TlsClient client = new TlsClient(tls(dir));
        // The flag named "server" is what applyCipherSuites passes to setUseClientMode.
        SSLSocket s = (SSLSocket) client.connect(connect(ss), "localhost", true, true, false, false, false);
        assertTrue(s.getSession().getProtocol().startsWith("TLS"));
        assertEquals("hello over tls", readLine(s.getInputStream()));
        // Waits for the server side to finish writing and surfaces any failure it had.
        server.get(10, TimeUnit.SECONDS);
        s.close();
    }

    @Test
    void sessionExchangesLinesAndSendsFileWithCrlf() throws Exception {
        ServerSocket ss = loopback();
        CompletableFuture<Object> server = serve(ss, s -> {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            out.write("220 ready\r\n".getBytes());
            String helo = readLine(in);
            out.write("250 ok\r\n".getBytes());
            // After conversion the file is exactly nine bytes, "a\r\nb\r\nc\r\n", so reading nine
            // takes the whole body.
            byte[] file = in.readNBytes(9);
            out.write("250 stored\r\n".getBytes());
            return helo + "|" + new String(file, StandardCharsets.US_ASCII);
        });
        // The connected socket is the only argument this test supplies; the first reply is read by
        // an explicit waitForResponse.
        TransferSession session = new TransferSession(null, connect(ss), null);
        session.waitForResponse();
        assertEquals("220 ready", session.getResponse());
        // The reply is available from getResponse with no waitForResponse, so sending the command
        // also read it.
        session.sendCommandWithArgs("HELO", "me", "\r\n");
        assertEquals("250 ok", session.getResponse());
        // Conversion 1 sends each bare LF as CRLF; an existing CRLF stays.
        session.sendFile(write(dir, "msg.txt", "a\nb\r\nc\n").toString(), 1, 1, false);
        // After sendFile, the server's reply still has to be read by an explicit wait.
        session.waitForResponse();
        assertEquals("250 stored", session.getResponse());
        assertEquals("HELO me|a\r\nb\r\nc\r\n", server.get(10, TimeUnit.SECONDS));
    }

    /** Owner that records the data channel's events. */
    static class Owner extends TransferClient {
        /**
         * Events are appended as "kind:value;"; run polls ended until fireTransferEnd sets it.
         */
        final StringBuilder events = new StringBuilder();
        boolean ended;

        Owner(int dataPort) {
            super(null, null, null);
            // Set after the super call; it is the port the channel connects to.
            this.dataPort = dataPort;
        }

        @Override
        void fireLine(String line, int flags) {
            events.append("line:").append(line).append(';');
        }

        @Override
        void fireTransferEnd(int direction) {
            events.append("end:").append(direction).append(';');
            ended = true;
        }

        @Override
        void onError(Exception e) {
            events.append("error:").append(e.getMessage()).append(';');
        }
    }

    /**
     * Points the channel at the loopback host, starts it, then pumps doEvents until the transfer
     * ends; the loop has no limit of its own, so the class timeout stops a stuck transfer.
     */
    static void run(LocalFileTransfer channel, Owner owner) {
        channel.setRemoteHost("127.0.0.1");
        channel.begin();
        channel.resume();
        while (!owner.ended)
            channel.doEvents();
    }

    @Test
    void dataChannelReceivesAndSendsFile() throws Exception {
        // 20 bytes repeated 5000 times gives 100000 bytes, enough to need many reads.
        byte[] content = "line one\r\nline two\r\n".repeat(5000).getBytes(StandardCharsets.US_ASCII);
        ServerSocket ss = loopback();
        serve(ss, s -> {
            s.getOutputStream().write(content);
            return null;
        });
        Owner owner = new Owner(ss.getLocalPort());
        LocalFileTransfer channel = new LocalFileTransfer(owner, null);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // State 3 with an output stream receives into it; state 2 below, with an input stream,
        // sends from it.
        channel.setState(3);
        channel.setOutput(received);
        run(channel, owner);
        assertArrayEquals(content, received.toByteArray());
        // A receive that completes reports only its end, with direction 1.
        assertEquals("end:1;", owner.events.toString());

        ServerSocket ss2 = loopback();
        CompletableFuture<Object> server = serve(ss2, s -> readAll(s.getInputStream()));
        Path file = write(dir, "up.txt", "upload\nbody\n");
        Owner owner2 = new Owner(ss2.getLocalPort());
        LocalFileTransfer sender = new LocalFileTransfer(owner2, null);
        sender.setState(2);
        sender.setInput(new FileInputStream(file.toFile()));
        run(sender, owner2);
        // Bytes go out as read, bare LFs included, unlike TransferSession's conversion 1.
        assertArrayEquals("upload\nbody\n".getBytes(), (byte[]) server.get(10, TimeUnit.SECONDS));
        // The channel returns to state 0 once the upload is done.
        assertEquals(0, sender.getState());
    }
}
