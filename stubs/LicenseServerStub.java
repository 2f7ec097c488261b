/*
 * Stand-in for the license server, which cannot be had here. It listens on loopback and refuses
 * every license request with HTTP 403 and a message; it never grants a license.
 * Start: java stubs/LicenseServerStub.java [port]   (default port 8790; the installer's default)
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServerStub {
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = "No license was granted: this license server grants none.".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8790);
        System.out.println("License server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/license");
    }
}
