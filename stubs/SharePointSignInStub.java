/*
 * Stand-in for the SharePoint Online sign-in, which cannot be had here: both the security token
 * service and the site's sign-in page, on loopback. POST /extSTS.srf takes a WS-Trust issue request;
 * for the configured user and password it answers with a wsse:BinarySecurityToken, for others with a
 * SOAP fault (HTTP 500). POST /_forms/default.aspx?wa=wsignin1.0 with a token it issued sets the
 * FedAuth and rtFa cookies (new values on each sign-in); other tokens get 403.
 * With site set, the other paths are that OData stand-in's, for requests with a FedAuth cookie it
 * set (others get 403).
 * Start: java stubs/SharePointSignInStub.java [PORT [USER PASSWORD]]   (defaults 8792 user@example.com secret;
 * the STS is http://127.0.0.1:PORT/extSTS.srf, the site http://127.0.0.1:PORT/)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SharePointSignInStub {
    /** How many sign-ins the site's sign-in page has granted. */
    public int signIns;
    final Set<String> tokens = new HashSet<>(), fedAuths = new HashSet<>();
    /** When set, the service behind the sign-in. */
    public ODataStub site;
    HttpServer server;

    public int start(int port, String user, String password) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/extSTS.srf", ex -> {
            String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (request.contains("<o:Username>" + user + "</o:Username>") && request.contains("<o:Password>" + password + "</o:Password>")) {
                String token = "t=" + UUID.randomUUID();
                tokens.add(token);
                send(ex, 200, "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"><S:Body><wst:RequestSecurityTokenResponse"
                    + " xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"><wst:RequestedSecurityToken><wsse:BinarySecurityToken"
                    + " xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" Id=\"Compact0\">"
                    + token + "</wsse:BinarySecurityToken></wst:RequestedSecurityToken></wst:RequestSecurityTokenResponse></S:Body></S:Envelope>");
            } else {
                send(ex, 500, "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"><S:Body><S:Fault><S:Reason>"
                    + "<S:Text>Invalid user name or password.</S:Text></S:Reason></S:Fault></S:Body></S:Envelope>");
            }
        });
        server.createContext("/_forms/default.aspx", ex -> {
            if (tokens.remove(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))) {
                signIns++;
                String fedAuth = "F" + UUID.randomUUID();
                fedAuths.add(fedAuth);
                ex.getResponseHeaders().add("Set-Cookie", "FedAuth=" + fedAuth + "; path=/; HttpOnly");
                ex.getResponseHeaders().add("Set-Cookie", "rtFa=R" + UUID.randomUUID() + "; path=/; HttpOnly");
                send(ex, 200, "Signed in.");
            } else {
                send(ex, 403, "Forbidden");
            }
        });
        server.createContext("/", ex -> {
            String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
            if (site != null && fedAuths.stream().anyMatch(f -> cookie.contains("FedAuth=" + f))) {
                site.exchange(ex);
            } else {
                send(ex, 403, "Forbidden");
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    public void stop() { server.stop(0); }

    public static void main(String[] a) throws Exception {
        int port = new SharePointSignInStub().start(a.length > 0 ? Integer.parseInt(a[0]) : 8792,
            a.length > 2 ? a[1] : "user@example.com", a.length > 2 ? a[2] : "secret");
        System.out.println("SharePoint Online sign-in stand-in: STS http://127.0.0.1:" + port + "/extSTS.srf, site http://127.0.0.1:" + port + "/");
    }
}
