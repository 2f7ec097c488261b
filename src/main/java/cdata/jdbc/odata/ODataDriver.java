/*
 * Registers the driver with DriverManager when the class loads, and turns a jdbc:odata or
 * jdbc:rssbus:odata URL plus a Properties map into an open connection. connect and getPropertyInfo
 * follow the same steps: cut the prefix off the URL, parse the rest with ConnectionStringParser,
 * and combine it with caller properties and fixed defaults for the same 53 setting names. In
 * connect the URL settings are applied last, so they override caller properties. In
 * getPropertyInfo the URL values are stored first, then caller values or defaults fill only the
 * missing keys, and the merged names are returned in sorted order.
 */
package cdata.jdbc.odata;

import LorbeRo.ODataConnection;
import LorbeRo.ResourceLoader;
import LorbeRo.StatementFactory;
import LorbeRo.ConnectionStringParser;
import LorbeRo.RuntimeKeyChecker;
import LorbeRo.ODataException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Its only state is the two prefix constants, so any instance behaves the same as the registered
 * one.
 */
public class ODataDriver implements Driver {

  static {
    // use the English resources
    ResourceLoader.setLanguage("en");
    // Registration runs once per class load, and any exception from construction or registration
    // is discarded, so nothing is reported here if it fails.
    try {
      DriverManager.registerDriver(new ODataDriver());
    } catch (Exception e) {}
  }

  /**
   * Returns the machine key text from RuntimeKeyChecker, or an empty string when the checker
   * returns null or throws.
   */
  public static String getRTK() {
    String retVal = null;
    try {
      // The new ODataDriver instance is used only for its Class object, and the one-element array
      // is passed for the checker to use.
      retVal = RuntimeKeyChecker.checkMachineKey(14, new ODataDriver().getClass(), new int[1]);
    } catch (Exception e) {}
    return (retVal == null ? "" : retVal);
  }
  
  /**
   * Both prefixes are compared against the lowercased URL in acceptsURL and connect, so
   * "JDBC:RSSBUS:OData:..." is also accepted.
   */
  private static final String rssbusUrlPrefix = "jdbc:rssbus:odata";
  private static final String urlPrefix = "jdbc:odata";

  /**
   * Returns true only for a non-null string whose lowercased start matches either prefix; a null
   * URL returns false instead of throwing.
   */
  public boolean acceptsURL(String connectionString) throws SQLException {
    return connectionString != null && (
        connectionString.toLowerCase().startsWith(rssbusUrlPrefix) ||
        connectionString.toLowerCase().startsWith(urlPrefix)
      );
  }

  /**
   * Overload with empty properties, so the connection gets only the URL settings and the fixed
   * defaults.
   */
  public Connection connect(String url) throws SQLException {
    return connect(url, new Properties());
  }

  public Connection connect(String url, Properties props) throws SQLException {
    // Returning null for a URL this driver does not accept is the JDBC convention that lets
    // DriverManager try the other registered drivers.
    if(!acceptsURL(url)) return null;
    
    String connectionSettings = "";
    if(url.toLowerCase().startsWith(rssbusUrlPrefix) && url.length() > rssbusUrlPrefix.length()){
      connectionSettings = url.substring(rssbusUrlPrefix.length() + 1);
    } else if (url.toLowerCase().startsWith(urlPrefix) && url.length() > urlPrefix.length()) {
      connectionSettings = url.substring(urlPrefix.length() + 1);
    }
    
    ODataConnection conn = null;
    try {
      conn = new ODataConnection();
    } catch (Exception e) {
      // A failure while constructing the connection is rethrown as ODataException carrying only
      // the original message.
      throw new ODataException(e.getMessage());
    }

    Properties properties = new Properties();
    // Caller keys lose their spaces and are lowercased, so "Auth Scheme" and "AUTHSCHEME" are both
    // found under "authscheme" below. If two keys normalise to the same name, the one the
    // iteration reaches last wins.
    for (Iterator i = props.keySet().iterator(); i.hasNext(); ) {
      String key = (String)i.next();
      properties.put(key.replace(" ", "").toLowerCase(), props.get(key));
    }
    try {
      // The full URL, prefix included, is stored on the connection before any setting is applied.
      conn.connectionLocation = url; 
      // Each setting gets the caller's value if one was given, else the default shown. All values
      // are passed as strings. getPropertyInfo repeats these names and defaults, so changing one
      // list without the other makes the reported defaults differ from the ones connect applies.
      conn.setProperty("AuthScheme", properties.getProperty("authscheme", "NONE"));

      conn.setProperty("AutoCache", properties.getProperty("autocache", "false"));

      conn.setProperty("CacheConnection", properties.getProperty("cacheconnection", ""));

      conn.setProperty("CacheDriver", properties.getProperty("cachedriver", ""));

      conn.setProperty("CacheLocation", properties.getProperty("cachelocation", ""));

      conn.setProperty("CacheMetadata", properties.getProperty("cachemetadata", "false"));

      conn.setProperty("ContinueOnError", properties.getProperty("continueonerror", "False"));

      conn.setProperty("CustomHeaders", properties.getProperty("customheaders", ""));

      conn.setProperty("CustomUrlParams", properties.getProperty("customurlparams", ""));

      conn.setProperty("DataFormat", properties.getProperty("dataformat", ""));

      conn.setProperty("FirewallPassword", properties.getProperty("firewallpassword", ""));

      conn.setProperty("FirewallPort", properties.getProperty("firewallport", ""));

      conn.setProperty("FirewallServer", properties.getProperty("firewallserver", ""));

      conn.setProperty("FirewallType", properties.getProperty("firewalltype", "NONE"));

      conn.setProperty("FirewallUser", properties.getProperty("firewalluser", ""));

      conn.setProperty("InitiateOAuth", properties.getProperty("initiateoauth", "False"));

      conn.setProperty("KerberosSPN", properties.getProperty("kerberosspn", ""));

      conn.setProperty("Location", properties.getProperty("location", ""));

      conn.setProperty("Logfile", properties.getProperty("logfile", ""));

      conn.setProperty("OAuthAccessToken", properties.getProperty("oauthaccesstoken", ""));

      conn.setProperty("OAuthAccessTokenSecret", properties.getProperty("oauthaccesstokensecret", ""));

      conn.setProperty("OAuthAccessTokenURL", properties.getProperty("oauthaccesstokenurl", ""));

      conn.setProperty("OAuthAuthorizationURL", properties.getProperty("oauthauthorizationurl", ""));

      conn.setProperty("OAuthCallbackURL", properties.getProperty("oauthcallbackurl", ""));

      conn.setProperty("OAuthClientId", properties.getProperty("oauthclientid", ""));

      conn.setProperty("OAuthClientSecret", properties.getProperty("oauthclientsecret", ""));

      conn.setProperty("OAuthParams", properties.getProperty("oauthparams", ""));

      conn.setProperty("OAuthRequestTokenURL", properties.getProperty("oauthrequesttokenurl", ""));

      conn.setProperty("OAuthSettingsLocation", properties.getProperty("oauthsettingslocation", ""));

      conn.setProperty("OAuthVersion", properties.getProperty("oauthversion", ""));

      conn.setProperty("ODataVersion", properties.getProperty("odataversion", "AUTO"));

      conn.setProperty("Offline", properties.getProperty("offline", "false"));

      conn.setProperty("Other", properties.getProperty("other", ""));

      conn.setProperty("Password", properties.getProperty("password", ""));

      conn.setProperty("ProxyAuthScheme", properties.getProperty("proxyauthscheme", ""));

      conn.setProperty("ProxyAutoDetect", properties.getProperty("proxyautodetect", "True"));

      conn.setProperty("ProxyPassword", properties.getProperty("proxypassword", ""));

      conn.setProperty("ProxyPort", properties.getProperty("proxyport", ""));

      conn.setProperty("ProxyServer", properties.getProperty("proxyserver", ""));

      conn.setProperty("ProxySSLType", properties.getProperty("proxyssltype", ""));

      conn.setProperty("ProxyUser", properties.getProperty("proxyuser", ""));

      conn.setProperty("PseudoColumns", properties.getProperty("pseudocolumns", ""));

      conn.setProperty("QueryCache", properties.getProperty("querycache", ""));

      conn.setProperty("Readonly", properties.getProperty("readonly", "false"));

      conn.setProperty("RTK", properties.getProperty("rtk", ""));

      conn.setProperty("SSLCert", properties.getProperty("sslcert", ""));

      conn.setProperty("Tables", properties.getProperty("tables", ""));

      // The timeout default is the string "60", like every other value here.
      conn.setProperty("Timeout", properties.getProperty("timeout", "60"));

      conn.setProperty("Url", properties.getProperty("url", ""));

      conn.setProperty("UseEtags", properties.getProperty("useetags", "True"));

      conn.setProperty("UseIdUrl", properties.getProperty("useidurl", "True"));

      conn.setProperty("User", properties.getProperty("user", ""));

      conn.setProperty("Verbosity", properties.getProperty("verbosity", "1"));

      // The URL is parsed only after every default and caller property is set, so a key given both
      // in the URL and in props ends with the URL value.
      Hashtable ht = ConnectionStringParser.parse(connectionSettings);

      for (Enumeration e = ht.keys(); e.hasMoreElements(); ) {
	String key = (String)e.nextElement();
	// Values are trimmed. Keys lose their spaces but keep their case here, unlike the caller keys
	// above.
	String val = ((String)ht.get(key)).trim();
        conn.setProperty(key.replace(" ", ""), val);
      }
      // The connection is opened only after every property is set. Any exception from parsing,
      // setting or opening reaches the caller as an ODataException with only the message.
      conn.open();
      // The Connection returned to the caller is the one StatementFactory builds from the opened
      // conn.
      return StatementFactory.create(conn);
    } catch (Exception e) {
      throw new ODataException(e.getMessage());
    }
  }

  /**
   * The version methods always report 0.0.
   */
  public int getMajorVersion() {
    return 0;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * Logging through java.util.logging is not offered; every call throws
   * SQLFeatureNotSupportedException.
   */
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  /**
   * A null infoMap is treated as empty, so only URL values and defaults are reported.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties infoMap) throws SQLException {
    if(infoMap == null) {
      infoMap = new Properties();
    }
    String connectionSettings = "";
    // Cuts the URL the same way connect does, with the same case-insensitive prefix test.
    if(url.toLowerCase().startsWith(rssbusUrlPrefix) && url.length() > rssbusUrlPrefix.length()){
      connectionSettings = url.substring(rssbusUrlPrefix.length() + 1);
    } else if (url.toLowerCase().startsWith(urlPrefix) && url.length() > urlPrefix.length()) {
      connectionSettings = url.substring(urlPrefix.length() + 1);
    }
    
    Hashtable ht = new Hashtable();
    
    // This check is case-sensitive, unlike the one above. A URL such as "JDBC:ODATA:Url=x" leaves
    // ht empty, so the result lists only infoMap values and defaults.
    if (url != null && (url.startsWith(urlPrefix) || url.startsWith(rssbusUrlPrefix))) {
      try {
        
        ht = ConnectionStringParser.parse(connectionSettings);
        
      } catch (Exception ex) {
        // A parse failure is rethrown as ODataException with only its message.
        throw new ODataException(ex.getMessage());
      }
    }
    
    // URL keys lose spaces and are lowercased, like the default names below. Values are trimmed,
    // as in connect.
    Hashtable props = new Hashtable();
    for (Enumeration e = ht.keys(); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      String val = ((String)ht.get(key)).trim();
      props.put(key.replace(" ", "").toLowerCase(), val);
    }
    // From here each setting is added only when the URL did not supply it, so a URL value outranks
    // an infoMap value, which outranks the default. infoMap is looked up by the exact lowercase
    // name, without the space removal that connect applies to its keys.
    String key = "";
    String val = "";
    key = "AuthScheme";
    val = infoMap.getProperty("authscheme", "NONE");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "AutoCache";
    val = infoMap.getProperty("autocache", "false");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "CacheConnection";
    val = infoMap.getProperty("cacheconnection", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "CacheDriver";
    val = infoMap.getProperty("cachedriver", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "CacheLocation";
    val = infoMap.getProperty("cachelocation", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "CacheMetadata";
    val = infoMap.getProperty("cachemetadata", "false");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "ContinueOnError";
    val = infoMap.getProperty("continueonerror", "False");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "CustomHeaders";
    val = infoMap.getProperty("customheaders", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "CustomUrlParams";
    val = infoMap.getProperty("customurlparams", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "DataFormat";
    val = infoMap.getProperty("dataformat", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "FirewallPassword";
    val = infoMap.getProperty("firewallpassword", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "FirewallPort";
    val = infoMap.getProperty("firewallport", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "FirewallServer";
    val = infoMap.getProperty("firewallserver", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "FirewallType";
    val = infoMap.getProperty("firewalltype", "NONE");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "FirewallUser";
    val = infoMap.getProperty("firewalluser", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "InitiateOAuth";
    val = infoMap.getProperty("initiateoauth", "False");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "KerberosSPN";
    val = infoMap.getProperty("kerberosspn", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "Location";
    val = infoMap.getProperty("location", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "Logfile";
    val = infoMap.getProperty("logfile", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "OAuthAccessToken";
    val = infoMap.getProperty("oauthaccesstoken", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "OAuthAccessTokenSecret";
    val = infoMap.getProperty("oauthaccesstokensecret", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "OAuthAccessTokenURL";
    val = infoMap.getProperty("oauthaccesstokenurl", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "OAuthAuthorizationURL";
    val = infoMap.getProperty("oauthauthorizationurl", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "OAuthCallbackURL";
    val = infoMap.getProperty("oauthcallbackurl", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "OAuthClientId";
    val = infoMap.getProperty("oauthclientid", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "OAuthClientSecret";
    val = infoMap.getProperty("oauthclientsecret", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "OAuthParams";
    val = infoMap.getProperty("oauthparams", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "OAuthRequestTokenURL";
    val = infoMap.getProperty("oauthrequesttokenurl", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "OAuthSettingsLocation";
    val = infoMap.getProperty("oauthsettingslocation", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "OAuthVersion";
    val = infoMap.getProperty("oauthversion", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "ODataVersion";
    val = infoMap.getProperty("odataversion", "AUTO");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "Offline";
    val = infoMap.getProperty("offline", "false");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "Other";
    val = infoMap.getProperty("other", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "Password";
    val = infoMap.getProperty("password", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "ProxyAuthScheme";
    val = infoMap.getProperty("proxyauthscheme", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "ProxyAutoDetect";
    val = infoMap.getProperty("proxyautodetect", "True");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "ProxyPassword";
    val = infoMap.getProperty("proxypassword", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "ProxyPort";
    val = infoMap.getProperty("proxyport", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "ProxyServer";
    val = infoMap.getProperty("proxyserver", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "ProxySSLType";
    val = infoMap.getProperty("proxyssltype", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "ProxyUser";
    val = infoMap.getProperty("proxyuser", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "PseudoColumns";
    val = infoMap.getProperty("pseudocolumns", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "QueryCache";
    val = infoMap.getProperty("querycache", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "Readonly";
    val = infoMap.getProperty("readonly", "false");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "RTK";
    val = infoMap.getProperty("rtk", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "SSLCert";
    val = infoMap.getProperty("sslcert", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "Tables";
    val = infoMap.getProperty("tables", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "Timeout";
    val = infoMap.getProperty("timeout", "60");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "Url";
    val = infoMap.getProperty("url", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "UseEtags";
    val = infoMap.getProperty("useetags", "True");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "UseIdUrl";
    val = infoMap.getProperty("useidurl", "True");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "User";
    val = infoMap.getProperty("user", "");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    key = "Verbosity";
    val = infoMap.getProperty("verbosity", "1");
    if(!props.containsKey(key.toLowerCase())) props.put(key.toLowerCase(), val);

    // All keys are already lowercase, so the sort is alphabetical by setting name: "authscheme"
    // comes before "autocache" because 'h' < 'o'. Names parsed from the URL that are not in the
    // list above are sorted in with the rest.
    List sortedkeys = new ArrayList();
    for (Enumeration e = props.keys(); e.hasMoreElements(); ){
      key = (String) e.nextElement();
      sortedkeys.add(key.toLowerCase());
    }
    Collections.sort(sortedkeys);
    
    List propertyInfos = new ArrayList();
    for(int i = 0; i < sortedkeys.size(); i++){
      key = (String) sortedkeys.get(i);
      val = (String)props.get(key);
      // The names "user" and "password" get a trailing space in the returned entry, for example
      // "user ". Every other name is returned as stored.
      if(key.equalsIgnoreCase("user"))
        key = key + " ";
      else if(key.equalsIgnoreCase("password"))
        key = key + " ";
      propertyInfos.add(createPropertyInfo(key , val));
      
    }
    // The array holds at least the 53 listed names, plus one entry for each other distinct name
    // parsed from the URL.
    return (DriverPropertyInfo[]) propertyInfos.toArray(new DriverPropertyInfo[0]);
  }
  
  /**
   * The entry's description is null, and its other fields keep the DriverPropertyInfo defaults.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String val) {
    DriverPropertyInfo result = new DriverPropertyInfo(name, null);
    result.value = val;
    return result;
  }

}
