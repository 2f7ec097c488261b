/*
 * Helpers for the network tests. serve accepts one connection on a background thread and passes
 * the peer's result, or its failure, back through a CompletableFuture. loopback and connect make a
 * server on a free loopback port and a client to it, readLine reads one reply without buffering
 * ahead, and tls builds an SSLContext once from a keytool-made key store that both identifies and
 * trusts itself. TlsClient plugs that context into SslSocketConfig, so a client can handshake with
 * a JDK server built from the same context.
 */
package LorbeRo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/** Loopback servers, a test key and a TLS client for the network tests. */
final class NetTestSupport {
    /**
     * The server side of a single connection; whatever talk returns becomes the future's result.
     */
    interface Peer {
        Object talk(Socket s) throws Exception;
    }

    /** Accepts one connection on a loopback ServerSocket and runs the peer on it in the background. */
    static CompletableFuture<Object> serve(ServerSocket ss, Peer peer) {
        return CompletableFuture.supplyAsync(() -> {
            // Both sockets close when talk returns, so each server takes exactly one client;
            // checked exceptions are wrapped, so get() on the future throws ExecutionException.
            try (ServerSocket server = ss; Socket s = server.accept()) {
                return peer.talk(s);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    static ServerSocket loopback() throws IOException {
        // Port 0 picks a free port; backlog 1 suffices for one client.
        return new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    static Socket connect(ServerSocket ss) throws IOException {
        return new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort());
    }

    /**
     * Reads byte by byte up to LF and drops every CR, so "250 ok\r\n" gives "250 ok". Later bytes
     * stay unread in the stream for calls like readNBytes; at end of stream it returns whatever it
     * read, possibly "".
     */
    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n';)
            if (c != '\r')
                sb.append((char) c);
        return sb.toString();
    }

    /**
     * Cached for the whole JVM, so the key store is written only into the dir of the first call
     * and later dirs are ignored.
     */
    private static SSLContext context;

    /** A TLS context whose key (made with keytool) is also its only trusted certificate. */
    static synchronized SSLContext tls(Path dir) throws Exception {
        if (context == null) {
            Path ks = dir.resolve("test.p12");
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                    "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "secret",
                    "-keypass", "secret").redirectErrorStream(true).start();
            // Draining keytool's merged output before waitFor keeps it from blocking on a full
            // pipe.
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0)
                throw new IllegalStateException("keytool failed");
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks.toFile())) {
                store.load(in, "secret".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "secret".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust comes from the same store, so the self-signed certificate is accepted by a
            // client and a server that both use this context.
            tmf.init(store);
            context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }
        return context;
    }

    /** SslSocketConfig leaves making the SSLSocket to its subclass (initSocket); this one layers it over the given socket. */
    static class TlsClient extends SslSocketConfig {
        final SSLContext ctx;

        TlsClient(SSLContext ctx) throws Exception {
            this.ctx = ctx;
        }

        TlsClient(SSLContext ctx, SocketBase parent, Object lock) {
            // Hands the parent socket and lock to SslSocketConfig; the no-parent constructor
            // leaves them at its defaults.
            super(parent, lock);
            this.ctx = ctx;
        }

        @Override
        void initSocket(Socket s, String host, boolean enableSni, boolean checkHostName) {
            try {
                // Layers TLS over the connected socket, with autoClose true so closing the SSL
                // socket also closes s; enableSni and checkHostName are not used here, and an
                // IOException becomes BufferException 13002.
                sslSocket = (SSLSocket) ctx.getSocketFactory().createSocket(s, host, s.getPort(), true);
            } catch (IOException e) {
                throw new BufferException(13002, e.getMessage());
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Returns only once the peer closes its side.
        in.transferTo(out);
        return out.toByteArray();
    }

    static Path write(Path dir, String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text);
    }
}
