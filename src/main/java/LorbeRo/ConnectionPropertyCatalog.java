/*
 * Builds a fixed catalog of connection properties as a six-column result set, one row per property
 * giving its name, description, type, allowed values, default and category. The rows are written
 * as one flat list of strings and handed with the column specs to StatementFactory.buildTable. The
 * resulting rows are then sorted in place by category and then by name. Each call repeats the
 * whole build and sort.
 */
package LorbeRo;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds no state; its single static method is the only entry point.
 */
class ConnectionPropertyCatalog {

   /**
    * Returns a table whose columns follow columnSpecs and whose rows come from the values list. If
    * buildTable throws, the exception is swallowed and null is returned, so callers must handle a
    * null result.
    */
   public static ResultSet getConnectionProperties() {

    // This column order fixes the meaning of every position in a six-string row below: index 0 is
    // the name, 1 the description, and so on up to 5 for the category.
    final ColumnSpec [] columnSpecs = new ColumnSpec [6];
    // Each spec pairs a column label with a size and a JDBC type. All six columns are VARCHAR, so
    // types, allowed values and defaults such as "false" or "60" come back as text, not as
    // booleans or numbers.
    columnSpecs[0] = new ColumnSpec("NAME", 255, java.sql.Types.VARCHAR);
    columnSpecs[1] = new ColumnSpec("DESCRIPTION", 2000, java.sql.Types.VARCHAR);
    columnSpecs[2] = new ColumnSpec("TYPE", 255, java.sql.Types.VARCHAR);
    columnSpecs[3] = new ColumnSpec("VALUES", 2000, java.sql.Types.VARCHAR);
    columnSpecs[4] = new ColumnSpec("DEFAULT", 2000, java.sql.Types.VARCHAR);
    columnSpecs[5] = new ColumnSpec("Category", 255, java.sql.Types.VARCHAR);

      // Storage is flat and row-major: each property takes exactly six consecutive entries, so the
      // list length must stay a multiple of six. Here 318 entries make 53 rows. A missing or extra
      // string would misalign every property after it.
      List<String> values = new ArrayList<String>();
    // In the first row, "Auth Scheme" is the name and "String" the type. The comma-separated
    // allowed values come next, then the default "NONE" and the category "Authentication". Empty
    // strings fill slots that have no entry, which keeps the six-field alignment.
    values.add("Auth Scheme");
    values.add("The scheme used for authentication. Accepted entries are NTLM, BASIC, DIGEST, NONE, NEGOTIATE, or SHAREPOINTONLINE.");
    values.add("String");
    values.add("NONE,NTLM,BASIC,DIGEST,NEGOTIATE,SHAREPOINTONLINE");
    values.add("NONE");
    values.add("Authentication");
    // Boolean-typed rows carry an empty values slot and their default as text. That text is passed
    // through as written, including its letter case.
    values.add("Auto Cache");
    values.add("The AutoCache property controls automatic caching of data.");
    values.add("Boolean");
    values.add("");
    values.add("false");
    values.add("Caching");
    values.add("Cache Connection");
    values.add("The connection string for the cache database.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Caching");
    values.add("Cache Driver");
    values.add("The database driver to be used to cache data.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Caching");
    values.add("Cache Location");
    values.add("Specifies the path to the cache when caching to a file.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Caching");
    values.add("Cache Metadata");
    values.add("Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set.");
    values.add("Boolean");
    values.add("");
    values.add("false");
    values.add("Caching");
    values.add("Continue On Error");
    values.add("Whether or not to continue after encountering an error on a batch request.");
    values.add("Boolean");
    values.add("");
    values.add("False");
    values.add("Misc");
    values.add("Custom Headers");
    values.add("Other headers as determined by the user (optional).");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Misc");
    values.add("Custom Url Params");
    values.add("The custom query string to be included in the request.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Misc");
    // "Data Format" lists allowed values but leaves the default slot empty, so the catalog offers
    // the choices without a stored default. "OAuth Version" below is stored the same way.
    values.add("Data Format");
    values.add("The data format to retrieve data in. Select either ATOM or JSON.");
    values.add("String");
    values.add("ATOM,JSON");
    values.add("");
    values.add("Misc");
    values.add("Firewall Password");
    values.add("A password, if authentication is required to connect through a firewall.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Firewall");
    // Firewall Port is typed "String", as are Proxy Port and Timeout below, so the TYPE column
    // does not mark numeric properties.
    values.add("Firewall Port");
    values.add("The TCP port for the firewall FirewallServer -- see the description of the FirewallServer option for details.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Firewall");
    values.add("Firewall Server");
    values.add("Specify a firewall name or IP address to authenticate requested connections, if necessary.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Firewall");
    values.add("Firewall Type");
    values.add("The type of firewall to connect through.");
    values.add("String");
    values.add("NONE,TUNNEL,SOCKS4,SOCKS5");
    values.add("NONE");
    values.add("Firewall");
    values.add("Firewall User");
    values.add("The user name to authenticate with the firewall.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Firewall");
    // Category strings decide the grouping in the later sort. "Initiate OAuth" lands with the
    // other "OAuth" rows, while "OAuth Callback URL" is filed under "Authentication" and sorts
    // with that group instead.
    values.add("Initiate OAuth");
    values.add("This property sets whether the provider will initiate the process to obtain the OAuthAccessToken and OAuthAccessTokenSecret when it connects.");
    values.add("Boolean");
    values.add("");
    values.add("False");
    values.add("OAuth");
    values.add("Kerberos SPN");
    values.add("The service principal name for the Kerberos domain controller.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Misc");
    values.add("Location");
    values.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Schema");
    values.add("Logfile");
    values.add("A path to the log file.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Logging");
    values.add("OAuth Access Token");
    values.add("The OAuth access token of the authenticated account.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("OAuth");
    values.add("OAuth Access Token Secret");
    values.add("The OAuth access token secret of the authenticated account.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("OAuth");
    values.add("OAuth Access Token URL");
    values.add("The URL to retrieve the OAuth access token from.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("OAuth");
    values.add("OAuth Authorization URL");
    values.add("The authorization URL for the OAuth service.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("OAuth");
    values.add("OAuth Callback URL");
    values.add("The OAuth callback URL to return to when authenticating.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Authentication");
    values.add("OAuth Client Id");
    values.add("The OAuth client Id for your app.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("OAuth");
    values.add("OAuth Client Secret");
    values.add("The OAuth client secret for your app.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("OAuth");
    values.add("OAuth Params");
    values.add("A comma-separated list of other parameters to submit in the request for the OAuth access token in the format paramname=value.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("OAuth");
    values.add("OAuth Request Token URL");
    values.add("The URL the service provides to retrieve request tokens from. Required in OAuth 1.0.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("OAuth");
    // This row's category is empty. Because "" compares below any non-empty string, it and every
    // other uncategorised row sort ahead of all categorised ones.
    values.add("OAuth Settings Location");
    values.add("The location of the settings file where OAuth values are saved when InitiateOAuth is set to true.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("");
    values.add("OAuth Version");
    values.add("The version of OAuth being used. Enter 1.0 or 2.0.");
    values.add("String");
    values.add("1.0,2.0");
    values.add("");
    values.add("OAuth");
    values.add("OData Version");
    values.add("The version of OData to use. By default the provider will attempt to auto detect the version.");
    values.add("String");
    values.add("AUTO,2.0,3.0,4.0");
    values.add("AUTO");
    values.add("Misc");
    values.add("Offline");
    values.add("Use offline mode to get the data from the cache instead of the live source.");
    values.add("Boolean");
    values.add("");
    values.add("false");
    values.add("Caching");
    values.add("Other");
    values.add("The other parameters necessary to connect to a data source, such as username and password, when applicable.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("");
    values.add("Password");
    values.add("The password used to authenticate to the OData site.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Authentication");
    values.add("Proxy Auth Scheme");
    values.add("The proxy server authorization scheme (default: BASIC).");
    values.add("String");
    values.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
    values.add("");
    values.add("Proxy");
    values.add("Proxy Auto Detect");
    values.add("This indicates whether to use the default system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings.");
    values.add("Boolean");
    values.add("");
    values.add("True");
    values.add("Proxy");
    values.add("Proxy Password");
    values.add("A password, if authenticating with a proxy server.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Proxy");
    values.add("Proxy Port");
    values.add("The TCP port for the proxy ProxyServer (default: 80).");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Proxy");
    values.add("Proxy Server");
    values.add("If a proxy server is given, then the HTTP request is sent to the proxy instead of the specified server.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Proxy");
    values.add("Proxy SSL Type");
    values.add("The SSL type to use when connecting to the proxy server (default: AUTO).");
    values.add("String");
    values.add("AUTO,ALWAYS,NEVER,TUNNEL");
    values.add("");
    values.add("Proxy");
    values.add("Proxy User");
    values.add("A user name, if authentication is to be used for the proxy.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Proxy");
    values.add("Pseudo Columns");
    values.add("Indicates whether or not to include pseudo columns as columns to the table.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("");
    values.add("Query Cache");
    values.add("The time duration, in seconds, for which the in-memory cached data is reused.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Caching");
    values.add("Readonly");
    values.add("You can use this property to enforce read-only access to OData from the provider.");
    values.add("Boolean");
    values.add("");
    values.add("false");
    values.add("");
    // This is another uncategorised row, so it joins the first block after sorting. When the name
    // lookup succeeds, String.compareTo is case-sensitive, so "RTK" comes before "Readonly"
    // because 'T' precedes 'e'.
    values.add("RTK");
    values.add("The runtime key used for licensing.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("");
    values.add("SSL Cert");
    values.add("The certificate to be accepted from the server when connecting using SSL.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("");
    values.add("Tables");
    values.add("Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Schema");
    values.add("Timeout");
    values.add("The value in seconds until the timeout error is thrown, canceling the operation.");
    values.add("String");
    values.add("");
    values.add("60");
    values.add("");
    values.add("Url");
    values.add("URL to the Organization root or the OData services file. For example, http://MySite/MyOrganization.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Authentication");
    values.add("Use Etags");
    values.add("Whether or  not the OData source uses Etags.");
    values.add("String");
    values.add("");
    values.add("True");
    values.add("");
    values.add("Use Id Url");
    values.add("Boolean determining if the Id column representing the direct URL to a given entity will be displayed.");
    values.add("String");
    values.add("");
    values.add("True");
    values.add("");
    values.add("User");
    values.add("The user who is authenticating to the OData site.");
    values.add("String");
    values.add("");
    values.add("");
    values.add("Authentication");
    values.add("Verbosity");
    values.add("The verbosity level that determines the amount of detail included in the log file.");
    values.add("String");
    values.add("");
    values.add("1");
    values.add("Logging");


    // Stays null until buildTable succeeds, which is what the catch block returns on failure.
    CursorResultSet table = null;
    try {
      table = StatementFactory.buildTable(values.toArray(new String[values.size()]), columnSpecs, null);
    } catch (Exception e) {
      // table is still null here, so a failure reaches the caller only as a null result and the
      // exception itself is discarded.
      return table;
    }
    // Sorts the table's row list in place. Collections.sort is stable, so rows that compare equal
    // keep the order they had in values.
    Collections.sort(table.rowList, new Comparator<Item>() {
      @Override
      public int compare(Item item1, Item item2) {
        // Starts at 0, so a lookup failure before any comparison reports the two rows as equal and
        // leaves them in their existing order under the stable sort.
        int i = 0; 
        try {
          // Category is the primary key: "Authentication" sorts before "Caching" because 'A'
          // precedes 'C'. compareTo is case-sensitive, so uppercase letters sort before lowercase
          // ones.
          i = (item1.getProperty("Category").compareTo(item2.getProperty("Category")));
          // Only rows in the same category are compared by name. Within "Firewall", for example,
          // "Firewall Password" precedes "Firewall Port" because 'a' precedes 'o' at the first
          // differing position.
          if (i == 0)
            i = (item1.getProperty("Name").compareTo(item2.getProperty("Name")));
        } catch (RsbException e) {
          //ignored
        }
        // If the name lookup throws after the categories matched, i is still 0 from the category
        // comparison, so such rows also count as equal.
        return i;
      }

    });
    // Returns the same table object, now with its rows reordered.
    return table;
  }
}
