/*
 * Builds each request head by hand in send, writes it through exchange over a socket from open,
 * and parses the reply in readResponse, raising listener events along the way. send loops over
 * hops: a 401 digest challenge is answered once by resending with an Authorization answer, and a
 * followed redirect resends to the resolved Location. The socket, its buffered input and socketKey
 * carry over between requests, and exchange reuses them only for the same host, port and scheme.
 * readResponse closes them unless KeepAlive is on and the server allows it. statusLine,
 * transferredHeaders and transferredData hold the last response, and send clears them before each
 * request.
 */
package LorbeRo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * An HTTP/1.x client over JDK sockets: one request at a time, reporting what happens to its event
 * listeners. It speaks to the server directly, through an HTTP proxy (absolute URLs, or CONNECT for
 * https and tunnel mode) and through a firewall (CONNECT tunnel or SOCKS). Basic and digest
 * authentication are done here; NTLM and Negotiate are not available. With KeepAlive the socket is
 * kept for the next request to the same server.
 */
public class HttpTransport {

    /**
     * Scheme codes for setAuthScheme and setProxyAuthScheme: send answers AUTH_BASIC with a Basic
     * header and AUTH_DIGEST after a 401 challenge, while AUTH_NTLM and AUTH_NEGOTIATE make send
     * throw before any I/O.
     */
    static final int AUTH_BASIC = 0;
    static final int AUTH_DIGEST = 1;
    static final int AUTH_PROPRIETARY = 2;
    static final int AUTH_NTLM = 4;
    static final int AUTH_NEGOTIATE = 5;
    /**
     * proxySsl value that makes open CONNECT through the proxy even for http, so the request line
     * then carries only the path.
     */
    static final int PROXY_TUNNEL = 3;

    /**
     * Listeners in the order they were added; addEventListener keeps out null and duplicates, and
     * every event goes to each of them in turn.
     */
    private final List<HttpEventListener> listeners = new ArrayList<HttpEventListener>();
    /**
     * Options from config, keyed by lower-cased name; send also writes the last request head here
     * under sentheaders.
     */
    private final Hashtable<String, String> options = new Hashtable<String, String>();
    /**
     * Sent as one Cookie header in insertion order; putting a name again replaces its value but
     * keeps its place.
     */
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();
    private String url = "";
    private String method = "GET";
    private String userAgent = "";
    private String accept = "";
    private String contentType = "";
    private String otherHeaders = "";
    private String cookieJar = "";
    /**
     * Body for any method other than GET, HEAD and DELETE; a set inputStream replaces it for one
     * send.
     */
    private byte[] postData;
    private InputStream inputStream;
    private long startByte;
    private int timeout = 60;
    private boolean allowCompression;
    private int authScheme = AUTH_BASIC;
    private String user = "";
    private String password = "";
    private String proxyHost = "";
    private int proxyPort;
    private int proxyAuthScheme = AUTH_BASIC;
    private String proxyUser = "";
    private String proxyPassword = "";
    /**
     * Only compared with PROXY_TUNNEL.
     */
    private int proxySsl;
    private String firewallHost = "";
    private int firewallPort;
    private String firewallUser = "";
    private String firewallPassword = "";
    private int firewallType;
    private int synchronousMode = 1;
    // The last response.
    private String statusLine = "";
    private String transferredHeaders = "";
    /**
     * Response body after chunk decoding and gzip or deflate unpacking; null until a response has
     * been read.
     */
    private byte[] transferredData;
    // A kept-alive socket and the server it is connected to.
    private Socket socket;
    private BufferedInputStream socketIn;
    /**
     * "host:port:https" of the server the socket reaches, e.g. "h:443:true"; exchange reuses the
     * socket only when the next request builds the same key.
     */
    private String socketKey;

    public HttpTransport(HttpEventListener listener) {
        addEventListener(listener);
    }

    public void addEventListener(HttpEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(HttpEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Makes the listener the only one, so a transport shared by several connections reports to the
     * one that sends on it.
     */
    public void setEventListener(HttpEventListener listener) {
        listeners.clear();
        addEventListener(listener);
    }

    /**
     * "Name=value" sets an option (surrounding quotes are dropped) and returns ""; "Name" returns
     * the option's value, "" when unset. Names ignore case. SentHeaders gives the header block of
     * the last request.
     */
    public String config(String setting) {
        // Only the first '=' splits, so the value may contain '=': "Authorization=Basic YTpi="
        // stores "Basic YTpi=" under "authorization".
        int eq = setting.indexOf('=');
        if (eq < 0) {
            return options.getOrDefault(setting.trim().toLowerCase(), "");
        }
        String value = setting.substring(eq + 1).trim();
        // A value must be at least two characters long for its quotes to be dropped, so "\"x\""
        // becomes x and "\"\"" becomes "", while a lone quote is kept.
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        // Lower-casing the name here and in the lookup makes KeepAlive and keepalive one option.
        options.put(setting.substring(0, eq).trim().toLowerCase(), value);
        return "";
    }

    public void addCookie(String name, String value) { cookies.put(name, value); }
    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public void setAccept(String accept) { this.accept = accept; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public String getContentType() { return contentType; }
    public void setInputStream(InputStream in) { this.inputStream = in; }
    public void setSynchronousMode(int mode) { this.synchronousMode = mode; }
    public void setAllowCompression(boolean allow) { this.allowCompression = allow; }
    /** Seconds to wait for connecting and for each read; 0 waits without limit. */
    public void setTimeout(int seconds) { this.timeout = seconds; }
    /** Lines "Name: value" separated by CRLF, sent as they are. */
    public void setOtherHeaders(String headers) { this.otherHeaders = headers; }
    public void setHttpMethod(String method) { this.method = method; }
    public void setPostData(byte[] data) { this.postData = data; }
    public byte[] getPostData() { return postData; }
    /** A start byte above 0 asks for the rest of the resource with a Range header. */
    public void setStartByte(long startByte) { this.startByte = startByte; }
    public void setAuthScheme(int scheme) { this.authScheme = scheme; }
    public int getAuthScheme() { return authScheme; }
    public void setUser(String user) { this.user = user; }
    public String getUser() { return user; }
    public void setPassword(String password) { this.password = password; }
    public String getPassword() { return password; }
    public void setProxy(String host, int port) { this.proxyHost = host; this.proxyPort = port; }
    public void setProxyAuthScheme(int scheme) { this.proxyAuthScheme = scheme; }
    public void setProxyUser(String user) { this.proxyUser = user; }
    public void setProxyPassword(String password) { this.proxyPassword = password; }
    public void setProxySsl(int mode) { this.proxySsl = mode; }
    public void setFirewallHost(String host) { this.firewallHost = host; }
    public void setFirewallPort(int port) { this.firewallPort = port; }
    public void setFirewallUser(String user) { this.firewallUser = user; }
    public void setFirewallPassword(String password) { this.firewallPassword = password; }
    /** 0 none, 1 CONNECT tunnel, 2 SOCKS4, 3 SOCKS5. */
    public void setFirewallType(int type) { this.firewallType = type; }
    public byte[] getTransferredData() { return transferredData; }
    public String getTransferredHeaders() { return transferredHeaders; }
    public String getStatusLine() { return statusLine; }

    public void resetFirewall() {
        firewallHost = "";
        firewallPort = 0;
        firewallUser = "";
        firewallPassword = "";
        firewallType = 0;
    }

    /**
     * 1 when redirects are followed without asking (option FollowRedirects), 0 when each one is
     * offered to the listeners first.
     */
    public int getFollowRedirects() {
        // An unset option reads as "", and 0 is the fallback passed here.
        return StringUtils.parseInt(config("FollowRedirects"), 0);
    }

    /**
     * The jar is a file of "name=value" lines: its cookies are sent, and cookies the server sets
     * are written back to it.
     */
    public void setCookieJar(String path) throws RsbException {
        // The path is kept even when no file exists yet, so setCookie can create the file later.
        // Lines with no '=' or starting with it are skipped, names and values are trimmed, and a
        // repeated name keeps its last value.
        cookieJar = path;
        if (!StringUtils.isNullOrEmpty(path) && new File(path).isFile()) {
            for (String line : StringUtils.split(StringUtils.readFile(path), "\n")) {
                if (line.indexOf('=') > 0) {
                    cookies.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                }
            }
        }
    }

    public void setConnected(boolean connected) {
        if (!connected) {
            // setConnected(true) does nothing, since the socket opens only in exchange.
            closeSocket(0, "Disconnected");
        }
    }

    public void dispose() {
        // Closing before clearing the listeners lets them still receive onDisconnected.
        closeSocket(0, "Disposed");
        listeners.clear();
    }

    public void get(String url) throws Exception { send(url, "GET"); }
    public void head(String url) throws Exception { send(url, "HEAD"); }
    public void put(String url) throws Exception { send(url, "PUT"); }
    /** Sends with the method set by setHttpMethod (POST unless another one was set). */
    public void post(String url) throws Exception { send(url, method == null || method.equals("GET") ? "POST" : method); }

    private void send(String target, String verb) throws Exception {
        // Clearing first means that a request which fails leaves no data from the previous
        // response.
        statusLine = "";
        transferredHeaders = "";
        transferredData = null;
        if (authScheme == AUTH_NTLM || authScheme == AUTH_NEGOTIATE) {
            throw new RsbGeneralException("NTLM and Negotiate authentication are not available in this HTTP transport.");
        }
        byte[] body = postData;
        // The stream is read fully into memory once and dropped, so a digest retry or a redirect
        // resends the same bytes; for GET, HEAD and DELETE it is left for a later call.
        if (inputStream != null && !verb.equals("GET") && !verb.equals("HEAD") && !verb.equals("DELETE")) {
            body = StringUtils.readFully(inputStream);
            inputStream = null;
        }
        // Set by the first digest challenge; once it is non-null, a further 401 is not answered
        // again and ends in the error below.
        String digest = null;
        // Each pass sends one request, counting digest retries and redirects; after 20 passes the
        // loop gives up.
        for (int hop = 0; hop < 20; hop++) {
            URI uri = new URI(target);
            boolean https = "https".equalsIgnoreCase(uri.getScheme());
            int port = uri.getPort() > 0 ? uri.getPort() : https ? 443 : 80;
            String path = (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath()) + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            boolean viaProxy = !StringUtils.isNullOrEmpty(proxyHost);
            boolean keepAlive = StringUtils.parseBoolean(config("KeepAlive"), false);
            StringBuilder h = new StringBuilder();
            // A plain proxy needs the absolute URL. Direct, https and tunnelled requests send only
            // the path, because the server reads them through the tunnel.
            h.append(verb).append(' ').append(viaProxy && !https && proxySsl != PROXY_TUNNEL ? target : path)
                .append(" HTTP/").append(config("HTTPVersion").equals("1.0") ? "1.0" : "1.1").append("\r\n");
            h.append("Host: ").append(uri.getHost()).append(uri.getPort() > 0 ? ":" + port : "").append("\r\n");
            header(h, "User-Agent", StringUtils.isNullOrEmpty(userAgent) ? config("UserAgent") : userAgent);
            header(h, "Accept", accept);
            if (allowCompression) {
                header(h, "Accept-Encoding", "gzip, deflate");
            }
            if (startByte > 0) {
                header(h, "Range", "bytes=" + startByte + "-");
            }
            // Order of precedence: the Authorization option, then a digest answer to an earlier
            // 401, then Basic built from user and password.
            if (!config("Authorization").isEmpty()) {
                header(h, "Authorization", config("Authorization"));
            } else if (digest != null) {
                header(h, "Authorization", digest);
            } else if (authScheme == AUTH_BASIC && !StringUtils.isNullOrEmpty(user)) {
                header(h, "Authorization", basic(user, password));
            }
            // Proxy credentials go in the request only when the proxy reads the request itself;
            // for a tunnel, open puts them in the CONNECT instead.
            if (viaProxy && !https && proxySsl != PROXY_TUNNEL) {
                header(h, "Proxy-Authorization", proxyAuthorization());
            }
            StringBuilder cookieLine = new StringBuilder();
            for (Map.Entry<String, String> c : cookies.entrySet()) {
                cookieLine.append(cookieLine.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
            }
            // With no cookies the line is empty, and header() drops it.
            header(h, "Cookie", cookieLine.toString());
            header(h, "Connection", keepAlive ? "Keep-Alive" : "close");
            if (!StringUtils.isNullOrEmpty(otherHeaders)) {
                // Trimming and adding one CRLF keeps blank lines at the end of otherHeaders from
                // ending the header block early.
                h.append(otherHeaders.trim()).append("\r\n");
            }
            boolean hasBody = body != null && !verb.equals("GET") && !verb.equals("HEAD") && !verb.equals("DELETE");
            if (hasBody) {
                header(h, "Content-Type", contentType);
                // The length is taken from the whole body, which is written in one piece after the
                // head.
                h.append("Content-Length: ").append(body.length).append("\r\n");
            }
            h.append("\r\n");
            // Stored under the lower-cased key, so config("SentHeaders") returns it.
            options.put("sentheaders", h.toString());
            // ISO-8859-1 turns each char up to U+00FF into one byte.
            String status = exchange(uri.getHost(), port, https, h.toString().getBytes(StandardCharsets.ISO_8859_1), hasBody ? body : null, verb);
            // readResponse has already matched the status line, so its second space-separated part
            // is the code: "HTTP/1.1 302 Found" gives 302.
            int code = Integer.parseInt(status.split(" ")[1]);
            String location = headerValue("Location");
            if (code == 401 && authScheme == AUTH_DIGEST && digest == null && headerValue("WWW-Authenticate").regionMatches(true, 0, "Digest", 0, 6)) {
                // The request path, with its query, is what goes into the digest as its uri.
                digest = digest(headerValue("WWW-Authenticate"), verb, path);
                continue;
            }
            // A 3xx without a Location header falls through to the error below.
            if (code >= 300 && code < 400 && !location.isEmpty()) {
                // Listeners start from the FollowRedirects setting and may change it, so the last
                // listener's value decides.
                boolean[] follow = {getFollowRedirects() == 1};
                String next = uri.resolve(location).toString();
                for (HttpEventListener l : listeners) {
                    l.onRedirect(next, follow);
                }
                if (follow[0]) {
                    target = next;
                    // 303 always turns the request into a GET without a body, and after POST so do
                    // 300 to 306. 307 and 308 keep the method and the body.
                    if (code == 303 || (code < 307 && verb.equals("POST"))) {
                        verb = "GET";
                        body = null;
                    }
                    continue;
                }
            }
            // Every 3xx that is not followed, and every 4xx and 5xx, throws, while the response
            // stays in the last-response fields for the caller.
            if (code >= 300) {
                throw new RsbGeneralException("HTTP protocol error. " + status.substring(status.indexOf(' ') + 1));
            }
            return;
        }
        throw new RsbGeneralException("Too many redirects.");
    }

    /**
     * Null or empty values add no line, so callers can pass unset fields as they are.
     */
    private static void header(StringBuilder h, String name, String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            h.append(name).append(": ").append(value).append("\r\n");
        }
    }

    /**
     * Base64 of "user:password" in UTF-8, with a null password taken as ""; user "a" and password
     * "b" give "Basic YTpi".
     */
    private static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The ProxyAuthorization option wins; without it, Basic from the proxy credentials, or "" for
     * header() to drop.
     */
    private String proxyAuthorization() {
        if (!config("ProxyAuthorization").isEmpty()) {
            return config("ProxyAuthorization");
        }
        return proxyAuthScheme == AUTH_BASIC && !StringUtils.isNullOrEmpty(proxyUser) ? basic(proxyUser, proxyPassword) : "";
    }

    /**
     * The value of a header of the last response ("" when absent); for a repeated header the
     * first.
     */
    private String headerValue(String name) {
        // The colon must follow the name, so "Content-Length" does not match a header whose name
        // only begins with it, and case is ignored.
        for (String line : transferredHeaders.split("\r\n")) {
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return "";
    }

    /**
     * RFC 2617 digest answer (MD5, qop "auth" when offered) to a WWW-Authenticate challenge.
     */
    private String digest(String challenge, String verb, String path) throws Exception {
        Map<String, String> p = new Hashtable<String, String>();
        // Pairs are key="quoted" (group 2) or key=token (group 3); from realm="x", nonce=abc the
        // map gets realm x and nonce abc, and the leading word Digest has no '=' and is skipped.
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(challenge);
        while (m.find()) {
            p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String realm = p.getOrDefault("realm", ""), nonce = p.getOrDefault("nonce", "");
        // The client nonce is the first 16 hex characters of an MD5 of the current nanoTime.
        String cnonce = StringUtils.toHex(MessageDigest.getInstance("MD5").digest(String.valueOf(System.nanoTime()).getBytes()), true).substring(0, 16);
        // ha1 hashes user:realm:password, and ha2 hashes method:path.
        String ha1 = md5(user + ":" + realm + ":" + password), ha2 = md5(verb + ":" + path);
        // This tests containment only, so qop="auth,auth-int" also selects the auth form.
        boolean qop = p.getOrDefault("qop", "").contains("auth");
        // The nonce count is always 00000001, since each challenge is answered once.
        String response = qop ? md5(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2) : md5(ha1 + ":" + nonce + ":" + ha2);
        // opaque is sent back only when the challenge had one.
        return "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + path + "\", response=\"" + response + "\""
            + (qop ? ", qop=auth, nc=00000001, cnonce=\"" + cnonce + "\"" : "") + (p.containsKey("opaque") ? ", opaque=\"" + p.get("opaque") + "\"" : "");
    }

    private static String md5(String text) throws Exception {
        // Hex text of the MD5 digest of the UTF-8 bytes of text.
        return StringUtils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)), true);
    }

    /**
     * Sends one request and reads its response; returns the status line. A kept-alive socket that
     * turns out closed is replaced once.
     */
    private String exchange(String host, int port, boolean https, byte[] head, byte[] body, String verb) throws Exception {
        String key = host + ":" + port + ":" + https;
        for (int attempt = 0; ; attempt++) {
            // isClosed turns true only after a local close, so a socket the server dropped still
            // counts as reusable here and fails in the write or read below instead.
            boolean reused = socket != null && key.equals(socketKey) && !socket.isClosed();
            if (!reused) {
                // Drops a socket to any other server first, raising onDisconnected when there was
                // one.
                closeSocket(0, "");
                socket = open(host, port, https);
                socketIn = new BufferedInputStream(socket.getInputStream());
                socketKey = key;
                // onConnected is raised only for a new socket, not for a reused one.
                for (HttpEventListener l : listeners) {
                    l.onConnected(0, "OK");
                }
            }
            String status;
            try {
                OutputStream out = socket.getOutputStream();
                out.write(head);
                if (body != null) {
                    out.write(body);
                }
                out.flush();
                status = readLine(socketIn);
                // Null means the stream ended before any byte arrived, which is how a kept-alive
                // socket already dropped by the server shows itself.
                if (status == null) {
                    throw new IOException("The server closed the connection.");
                }
            }
            catch (IOException ex) {
                closeSocket(0, "");
                // Only the first attempt, and only on a reused socket, is retried, so the loop
                // runs at most twice and a new socket that fails throws at once.
                if (reused && attempt == 0) {
                    continue;
                }
                throw ex;
            }
            // Errors while reading the headers or body come after the retry point and are thrown
            // without a second attempt.
            readResponse(status, verb);
            return status;
        }
    }

    private void readResponse(String status, String verb) throws Exception {
        // matches needs the whole line: "HTTP/1.1 200 OK" gives 1.1, 200 and OK, and "HTTP/1.1
        // 200" matches with empty text.
        Matcher sm = Pattern.compile("HTTP/(\\d\\.\\d) (\\d{3}) ?(.*)").matcher(status);
        if (!sm.matches()) {
            throw new IOException("Not an HTTP response: " + status);
        }
        statusLine = status;
        for (HttpEventListener l : listeners) {
            l.onStatus(sm.group(1), Integer.parseInt(sm.group(2)), sm.group(3));
        }
        StringBuilder headers = new StringBuilder();
        // Headers end at the blank line, or at end of stream.
        for (String line = readLine(socketIn); line != null && !line.isEmpty(); line = readLine(socketIn)) {
            headers.append(line).append("\r\n");
            int colon = line.indexOf(':');
            // A line with no name before a colon still goes into transferredHeaders but raises no
            // event.
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
            for (HttpEventListener l : listeners) {
                l.onHeader(name, value);
            }
            if (name.equalsIgnoreCase("Set-Cookie")) {
                setCookie(value);
            }
        }
        transferredHeaders = headers.toString();
        int code = Integer.parseInt(sm.group(2));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (HttpEventListener l : listeners) {
            l.onStartTransfer(1);
        }
        // HTTP/1.0 closes unless the server says keep-alive; 1.1 closes only on Connection: close.
        boolean closeAfter = headerValue("Connection").equalsIgnoreCase("close") || sm.group(1).equals("1.0") && !headerValue("Connection").equalsIgnoreCase("keep-alive");
        // These responses carry no body even when they have length headers, so nothing is read and
        // the socket stays in step for the next request.
        if (verb.equals("HEAD") || code == 204 || code == 304 || code / 100 == 1) {
            // no body
        } else if (headerValue("Transfer-Encoding").toLowerCase().contains("chunked")) {
            // Each size line is hex with anything after ';' dropped, so "1a;x=y" gives 26. The
            // readLine in the update part takes the CRLF after each chunk's data, and a size of 0
            // ends the loop.
            for (int size; (size = Integer.parseInt(readLine(socketIn).split(";")[0].trim(), 16)) > 0; readLine(socketIn)) {
                data.write(socketIn.readNBytes(size));
            }
            // Trailer lines are read and dropped up to the blank line, so a reused socket starts
            // at the next response.
            for (String line = readLine(socketIn); line != null && !line.isEmpty(); line = readLine(socketIn)) {
                // trailer lines
            }
        } else if (!headerValue("Content-Length").isEmpty()) {
            data.write(socketIn.readNBytes(Integer.parseInt(headerValue("Content-Length"))));
        } else {
            // With neither chunking nor a length the body runs to end of stream, so the socket
            // cannot be reused.
            data.write(socketIn.readAllBytes());
            closeAfter = true;
        }
        byte[] bytes = data.toByteArray();
        String encoding = headerValue("Content-Encoding").toLowerCase();
        // Unpacking follows de-chunking, and an empty body is left alone, since it has no gzip or
        // zlib header to read.
        if (bytes.length > 0 && (encoding.equals("gzip") || encoding.equals("deflate"))) {
            InputStream in = new ByteArrayInputStream(bytes);
            bytes = (encoding.equals("gzip") ? new GZIPInputStream(in) : new InflaterInputStream(in)).readAllBytes();
        }
        transferredData = bytes;
        // Each listener gets one onTransfer with the whole decoded body at 100 percent, only after
        // all of it has been read.
        for (HttpEventListener l : listeners) {
            l.onTransfer(1, bytes.length, 100, bytes);
            l.onEndTransfer(1);
        }
        // RecordToFile is overwritten with each response's decoded body.
        if (!config("RecordToFile").isEmpty()) {
            try (FileOutputStream out = new FileOutputStream(config("RecordToFile"))) {
                out.write(bytes);
            }
        }
        // Otherwise the socket stays open with socketKey set, for exchange to reuse.
        if (closeAfter || !StringUtils.parseBoolean(config("KeepAlive"), false)) {
            closeSocket(0, "OK");
        }
    }

    /**
     * Reports a Set-Cookie header and, with a cookie jar, keeps the cookie in it.
     */
    private void setCookie(String header) throws IOException {
        Cookie c = Cookie.parse(header);
        // A header that Cookie.parse returns null for is ignored without an event.
        if (c == null) {
            return;
        }
        for (HttpEventListener l : listeners) {
            l.onSetCookie(c.getName(), c.getValue(), c.getExpires(), c.getDomain(), c.getPath(), c.isSecure());
        }
        // Without a jar, cookies from the server are reported but not added to the map, so later
        // requests do not send them.
        if (!StringUtils.isNullOrEmpty(cookieJar)) {
            cookies.put(c.getName(), c.getValue());
            StringBuilder jar = new StringBuilder();
            for (Map.Entry<String, String> e : cookies.entrySet()) {
                jar.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
            // The whole file is rewritten from the map, so cookies read by setCookieJar stay in it
            // beside the new ones.
            Files.write(new File(cookieJar).toPath(), jar.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads one byte at a time up to LF, so no byte past the line leaves the stream; tunnel relies
     * on this when it reads the raw socket before TLS starts. Null comes only at end of stream
     * with nothing read, and a last line without LF is still returned.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            line.write(b);
        }
        if (b < 0 && line.size() == 0) {
            return null;
        }
        String s = line.toString(StandardCharsets.ISO_8859_1);
        // Bytes map to chars one to one, and one trailing CR is dropped.
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Connects through the firewall and the proxy as configured, then starts TLS for https.
     */
    private Socket open(String host, int port, boolean https) throws Exception {
        boolean viaProxy = !StringUtils.isNullOrEmpty(proxyHost);
        // With a proxy the TCP connection goes to the proxy, and the server is reached through it.
        String hopHost = viaProxy ? proxyHost : host;
        int hopPort = viaProxy ? proxyPort : port;
        // 0 stays 0, which means no limit for both the connect and setSoTimeout.
        int millis = timeout * 1000;
        Socket s;
        if (firewallType == 2 || firewallType == 3) {
            if (!StringUtils.isNullOrEmpty(firewallUser)) {
                throw new RsbGeneralException("SOCKS firewall authentication is not available in this HTTP transport.");
            }
            // Types 2 and 3 both use the JDK SOCKS support, which picks the version itself.
            s = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewallHost, firewallPort)));
            // An unresolved address leaves the name lookup to the SOCKS server.
            s.connect(InetSocketAddress.createUnresolved(hopHost, hopPort), millis);
        } else if (firewallType == 1) {
            s = new Socket();
            s.connect(new InetSocketAddress(firewallHost, firewallPort), millis);
            // The firewall's CONNECT reaches the next hop, which is the proxy or the server
            // itself.
            tunnel(s, hopHost, hopPort, StringUtils.isNullOrEmpty(firewallUser) ? "" : basic(firewallUser, firewallPassword));
        } else {
            s = new Socket();
            s.connect(new InetSocketAddress(hopHost, hopPort), millis);
        }
        // Read timeout for every later read, including the proxy CONNECT and the TLS handshake
        // below.
        s.setSoTimeout(millis);
        if (viaProxy && (https || proxySsl == PROXY_TUNNEL)) {
            // This CONNECT may itself run inside the firewall tunnel, so both can be chained.
            tunnel(s, host, port, proxyAuthorization());
        }
        if (!https) {
            return s;
        }
        SSLContext tls = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered; server certificates go
        // through ListenerTrust.
        tls.init(null, new TrustManager[] {new ListenerTrust()}, null);
        // TLS is layered over the connected socket, and true makes closing it close the socket
        // beneath as well.
        SSLSocket ssl = (SSLSocket)tls.getSocketFactory().createSocket(s, host, port, true);
        if (!config("SSLEnabledProtocols").isEmpty()) {
            // A comma list with optional spaces, such as "TLSv1.2, TLSv1.3".
            ssl.setEnabledProtocols(config("SSLEnabledProtocols").split("\\s*,\\s*"));
        }
        javax.net.ssl.SSLParameters params = ssl.getSSLParameters();
        // Makes the JDK check that the certificate matches host, and the outcome reaches
        // ListenerTrust through its platform manager.
        params.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(params);
        // Handshaking here makes certificate refusals throw from open rather than on the first
        // write.
        ssl.startHandshake();
        return ssl;
    }

    /**
     * Asks the proxy or firewall at the other end of the socket to connect on to host:port.
     */
    private void tunnel(Socket s, String host, int port, String authorization) throws IOException {
        StringBuilder h = new StringBuilder("CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n");
        header(h, "Proxy-Authorization", authorization);
        s.getOutputStream().write(h.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        String status = readLine(s.getInputStream());
        // Reads and drops the tunnel's headers up to the blank line, leaving the stream at the
        // first byte from the far end.
        for (String line = status; line != null && !line.isEmpty(); line = readLine(s.getInputStream())) {
            // the tunnel's own headers
        }
        // Only status 200 opens the tunnel; a 407 reply, for example, throws with its status line.
        if (status == null || !status.matches("HTTP/\\d\\.\\d 200.*")) {
            throw new IOException("The tunnel to " + host + ":" + port + " was refused: " + status);
        }
    }

    private void closeSocket(int code, String description) {
        // With no socket nothing is raised, so repeated calls report onDisconnected once.
        if (socket == null) {
            return;
        }
        try {
            // Errors on close are ignored, as the socket is dropped either way.
            socket.close();
        }
        catch (IOException ex) {
        }
        socket = null;
        socketKey = null;
        // Iterates over a copy so a listener may remove itself during the event.
        for (HttpEventListener l : new ArrayList<HttpEventListener>(listeners)) {
            l.onDisconnected(code, description);
        }
    }

    /**
     * Checks the server certificate with the JDK's trust store and host name rules, then lets the
     * listeners confirm or overrule the outcome.
     */
    private class ListenerTrust extends X509ExtendedTrustManager {

        private final X509ExtendedTrustManager platform;

        /**
         * The default factory with a null key store uses the JDK's default trust store; the last
         * X509ExtendedTrustManager it offers is kept.
         */
        ListenerTrust() throws Exception {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore)null);
            X509ExtendedTrustManager found = null;
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509ExtendedTrustManager) {
                    found = (X509ExtendedTrustManager)tm;
                }
            }
            platform = found;
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException {
            String status = "OK";
            try {
                // With the socket passed in, the platform check also applies the HTTPS host name
                // rule set in open.
                platform.checkServerTrusted(chain, authType, s);
            }
            catch (CertificateException ex) {
                status = ex.getMessage();
            }
            // cancel starts true when the JDK check failed and false when it passed. Listeners may
            // flip it, so one can accept a certificate the JDK rejected or refuse one it passed.
            boolean[] cancel = {!status.equals("OK")};
            for (HttpEventListener l : listeners) {
                // chain[0] is the server's own certificate, and its subject, issuer and encoding
                // are reported.
                l.onSslServerAuthentication(chain[0].getEncoded(), chain[0].getSubjectX500Principal().getName(), chain[0].getIssuerX500Principal().getName(), status, cancel);
            }
            if (cancel[0]) {
                throw new CertificateException("The server certificate was refused: " + status);
            }
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            checkServerTrusted(chain, authType, (Socket)null);
        }

        /**
         * The engine form goes to the socket form with no socket, so the listener step runs for
         * every entry point.
         */
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            checkServerTrusted(chain, authType, (Socket)null);
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client chains are always refused, since this manager only serves the client side.
            throw new CertificateException("Client certificates are not checked here.");
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException {
            checkClientTrusted(chain, authType);
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            checkClientTrusted(chain, authType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            // Passes on the platform manager's accepted issuers.
            return platform.getAcceptedIssuers();
        }
    }
}
