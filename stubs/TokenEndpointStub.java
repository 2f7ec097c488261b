/*
 * Stand-in for an OAuth 2.0 token endpoint (a sign-in service), which cannot be had here. It listens
 * on loopback at /token and takes form posts: grant_type=client_credentials with the configured
 * client_id/client_secret gets a new access token and refresh token; grant_type=refresh_token with
 * a refresh token it issued gets a new pair. Any other client, secret or refresh token gets
 * 401 {"error":"invalid_client"} or 400 {"error":"invalid_grant"}.
 * Start: java stubs/TokenEndpointStub.java [PORT [CLIENT_ID CLIENT_SECRET]]   (defaults 8791 client secret)
 */
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TokenEndpointStub {
    /** The access tokens issued so far (a service may accept these as bearer tokens). */
    public final Set<String> accessTokens = new HashSet<>();
    final Set<String> refreshTokens = new HashSet<>();
    HttpServer server;

    public int start(int port, String clientId, String clientSecret) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/token", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            int status = 200;
            String body;
            if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
                status = 401;
                body = "{\"error\":\"invalid_client\"}";
            } else if (!"client_credentials".equals(form.get("grant_type"))
                    && !("refresh_token".equals(form.get("grant_type")) && refreshTokens.remove(form.get("refresh_token")))) {
                status = 400;
                body = "{\"error\":\"invalid_grant\"}";
            } else {
                String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
                accessTokens.add(access);
                refreshTokens.add(refresh);
                body = "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"" + refresh + "\"}";
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() { server.stop(0); }

    public static void main(String[] a) throws Exception {
        int port = new TokenEndpointStub().start(a.length > 0 ? Integer.parseInt(a[0]) : 8791, a.length > 2 ? a[1] : "client", a.length > 2 ? a[2] : "secret");
        System.out.println("Token endpoint stand-in at http://127.0.0.1:" + port + "/token");
    }
}
