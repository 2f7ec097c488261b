/*
 * Keeps proxy, firewall, certificate and URL settings in one Item, from which each HttpConnection
 * here is built. The setters and config fill it, and login writes the url key before each of its
 * two requests. The cookie stays "" until a login finds both cookies, so setUrl, setUser and
 * setPassword must come before login.
 */
package LorbeRo;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Signs in to a SharePoint Online site the way its browser sign-in does (mode 0): the user and
 * password go to the security token service for a token that applies to the site, and the site's
 * sign-in page turns the token into the FedAuth and rtFa cookies, read back through
 * config("SPOnlineCookie"). The requests go through HttpConnection.
 */
public class WebClient {
    /**
     * The int setters index these arrays: setProxyAuthScheme(1) stores "digest", and an index
     * outside the array throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] AUTH_SCHEMES = {"basic", "digest", "proprietary", "none", "ntlm"};
    private static final String[] PROXY_SSL = {"auto", "always", "never", "tunnel"};
    private static final String[] FIREWALL_TYPES = {"none", "tunnel", "socks4", "socks5"};

    private final Item settings = new Item();
    /**
     * Because cookie starts as "", config("SPOnlineCookie") reads "" before a successful login.
     */
    private String url, user, password, cookie = "";
    private int mode;

    public void setUrl(String url) { this.url = url; }
    public void setUser(String user) { this.user = user; }
    public void setPassword(String password) { this.password = password; }
    public void setMode(int mode) { this.mode = mode; }
    public void setProxyServer(String server) { settings.setValue("proxy_server", server); }
    public void setProxyPort(int port) { settings.setValue("proxy_port", "" + port); }
    public void setProxyUser(String user) { settings.setValue("proxy_user", user); }
    public void setProxyPassword(String password) { settings.setValue("proxy_password", password); }
    public void setProxyAuthScheme(int scheme) { settings.setValue("proxy_authscheme", AUTH_SCHEMES[scheme]); }
    public void setProxySsl(int ssl) { settings.setValue("proxy_ssltype", PROXY_SSL[ssl]); }
    public void setSslCert(String cert) { settings.setValue("sslcert", cert); }

    /**
     * "Name=value" sets a value (the Firewall* settings); a bare name reads one ("SPOnlineCookie").
     */
    public String config(String setting) {
        int eq = setting.indexOf('=');
        if (eq < 0) {
            // Any other bare name reads "".
            return setting.equalsIgnoreCase("SPOnlineCookie") ? cookie : "";
        }
        // Only the name is lowercased; the value is stored as given.
        String name = setting.substring(0, eq).toLowerCase(), value = setting.substring(eq + 1);
        if (name.equals("firewalltype")) {
            // "FirewallType=2" stores "socks4", and a value that is not a number throws
            // NumberFormatException.
            value = FIREWALL_TYPES[Integer.parseInt(value)];
        }
        if (name.startsWith("firewall")) {
            // "FirewallPort=8080" becomes firewall_port and "FirewallHost" becomes
            // firewall_server, while names not starting with firewall are ignored.
            settings.setValue(name.equals("firewallhost") ? "firewall_server" : "firewall_" + name.substring(8), value);
        }
        return "";
    }

    public void login() throws RsbException {
        String site = URI.create(url).resolve("/").toString();
        // The security token service: the system property odata.sharePointTokenService or the environment
        // variable ODATA_SHAREPOINT_TOKEN_SERVICE, by default SharePoint Online's.
        String stsUrl = System.getProperty("odata.sharePointTokenService",
            System.getenv().getOrDefault("ODATA_SHAREPOINT_TOKEN_SERVICE", "https://login.microsoftonline.com/extSTS.srf"));
        // The url must be in settings before the connection is built from them.
        settings.setValue("url", stsUrl);
        HttpConnection sts = new HttpConnection(settings);
        sts.setContentType("application/soap+xml; charset=utf-8");
        // The user, password and site go through xml() so that their markup characters cannot
        // break the envelope.
        sts.setPostData("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">"
            + "<s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>"
            + "<a:To s:mustUnderstand=\"1\">" + stsUrl + "</a:To>"
            + "<o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
            + "<o:UsernameToken><o:Username>" + xml(user) + "</o:Username><o:Password>" + xml(password) + "</o:Password></o:UsernameToken>"
            + "</o:Security></s:Header><s:Body><t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
            + "<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><a:EndpointReference><a:Address>" + xml(site)
            + "</a:Address></a:EndpointReference></wsp:AppliesTo><t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>"
            + "<t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType></t:RequestSecurityToken></s:Body></s:Envelope>");
        // Takes the text of the first BinarySecurityToken element, and a response without one,
        // such as a refused sign-in, throws below.
        Matcher token = Pattern.compile("<wsse:BinarySecurityToken[^>]*>([^<]+)</").matcher(sts.post());
        if (!token.find()) {
            throw new ConnectionException("SharePoint", "The security token service returned no token.");
        }
        // Reuses the same settings with only url replaced, so the proxy and firewall values apply
        // to this request as well.
        settings.setValue("url", site + "_forms/default.aspx?wa=wsignin1.0");
        HttpConnection signIn = new HttpConnection(settings);
        // The token text alone is the body of the post.
        signIn.setPostData(token.group(1));
        signIn.post();
        // cookie changes only when both lookups succeed, so a failed login leaves the earlier
        // value in place.
        cookie = "FedAuth=" + value(signIn, "FedAuth") + "; rtFa=" + value(signIn, "rtFa");
    }

    private static String value(HttpConnection http, String name) throws RsbException {
        Object c = http.getCookies().get(name);
        if (!(c instanceof String)) {
            throw new ConnectionException("SharePoint", "The site's sign-in gave no " + name + " cookie.");
        }
        // Keeps what comes before the first ';', so "abc; path=/" gives "abc".
        return ((String) c).split(";")[0];
    }

    private static String xml(String s) {
        // The & must be replaced first, or the & of each new &lt; and &gt; would be escaped again;
        // these three replacements cover text placed inside elements.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
