/*
 * Sends HTTP requests through an HttpTransport and keeps the response body, decoded text,
 * lower-cased headers, cookies and status for the caller to read. Each constructor either gives
 * the instance its own transport or shares one from a static pool keyed by server and port.
 * Compound pool operations synchronize on the sessions table, and a pooled entry counts as expired
 * after more than twenty idle minutes, with every forwarded transport event renewing it. A request
 * goes from a verb method through executeRequest, which chooses the method, joins the headers,
 * builds the URL-encoded, query-string or multipart body, calls the transport and then parses and
 * decodes the result. Transport events reach the inner CallbackForwarder, which records status and
 * cookies and passes each event on to an optional user listener; when a test file is configured,
 * replayRecording serves a recorded response and checks the outgoing request instead of using the
 * network.
 */
package LorbeRo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpConnection {

	  /**
	   * With no configuration and null server and port, the pool key stays null, so this instance
	   * gets its own unconfigured transport.
	   */
	  public HttpConnection() throws RsbException {
	    this(null);
	  }
	  /**
	   * Delegates with a null server and null port, so the instance is not pooled and the
	   * configuration is applied to a new transport.
	   */
	  public HttpConnection(Item config) throws RsbException {
	    this(config, null, null);
	  }
	  /**
	   * The empty string is passed as the port, and it is non-null, so a non-empty connectionId
	   * selects the pooled path with connectionId as the server part of the key.
	   */
	  public HttpConnection(Item config, String connectionId) throws RsbException {
	    this(config, connectionId, "");
	  }

	  /**
	   * Creates a new HttpConnection instance with the specified configuration.
	   * @param config The configuration items.
	   */
	  public HttpConnection(Item config, String server, String port) throws RsbException {
	    // The forwarder is created before either branch because both the new and the shared
	    // transport must have it as a listener before any configuration runs.
	    listener = new CallbackForwarder ( this );
	    String id = null;
	    // A pool key is built only when the server is non-empty and the port is non-null; a null
	    // port, as in the two-argument constructor, leaves id null and forces the
	    // private-transport branch.
	    if(!StringUtils.isNullOrEmpty(server) && port != null) {
	    	id = StringUtils.format("{0}:{1}", new String[] { server, port });
	    }

	    if(StringUtils.isNullOrEmpty(id)) {
	      // non-pooled connection
	      pooled = false;
	      poolKey = null;
	      connection = new HttpTransport(listener);
	      if(config != null) {
	        configure(config);
	      }
	    } else {
	      // pooled connection
	      pooled = true;
	      poolKey = id;
	      // The lookup, the creation and the put run under one lock, so two constructors with the
	      // same key cannot each create and store a separate transport.
	      synchronized(sessions) {
	        if(sessions.containsKey(id)) {
	          pooledSession = sessions.get(id);
	          // Reusing an entry counts as activity and restarts its idle timer, which keeps
	          // closeSessions from treating it as expired right after it is handed out.
	          pooledSession.touch();
	          connection = pooledSession.connection;
	          // The shared transport can now hold listeners from several instances; executeRequest
	          // later calls setEventListener so that one request's events go to its own instance.
	          connection.addEventListener(listener);
	          if(config != null) {
	            // Only the URL, headers, charset and logging fields come from the new config,
	            // because reconfigure skips auth, proxy, firewall, timeout and options. Those
	            // settings stay as the first instance on this key set them.
	            reconfigure(config);
	          }
	        } else {
	          connection = new HttpTransport(listener);
		      // Keep-alive is enabled before configure so that a pooled transport holds its socket
		      // open between requests; an internalconfig entry run later by configureOptions can
		      // still change it.
		      connection.config("KeepAlive=True");
	          pooledSession = new PooledSession(connection);
	          if(config != null) {
	            configure(config);
	          }
	          // The session is stored only after configure returns, so a configuration that throws
	          // leaves nothing in the pool for this key.
	          sessions.put(id, pooledSession);
	        }
	      }
	    }
	  }

	  /**
	   * Uses the URL already stored on this instance from the constructor config, setUrl or an
	   * earlier call that took a URL.
	   */
	  public String get() throws RsbException {
	    executeRequest("get");
	    return getResponseText();
	  }
	  /**
	   * The URL is saved in the field before the request because executeRequest reads this.url,
	   * and it stays in place for later calls that take no URL.
	   */
	  public String get(String url) throws RsbException {
	    this.url = url;
	    executeRequest("get");
	    return getResponseText();
	  }
	  public String post() throws RsbException {
	    executeRequest("post");
	    return getResponseText();
	  }
	  public String post(String url) throws RsbException {
	    this.url = url;
	    executeRequest("post");
	    return getResponseText();
	  }
	  public String put() throws RsbException {
	    executeRequest("put");
	    return getResponseText();
	  }
	  public String put(String url) throws RsbException {
	    this.url = url;
	    executeRequest("put");
	    return getResponseText();
	  }
	  public String patch() throws RsbException {
	    executeRequest("patch");
	    return getResponseText();
	  }
	  public String patch(String url) throws RsbException {
	    this.url = url;
	    executeRequest("patch");
	    return getResponseText();
	  }
	  public String delete() throws RsbException {
	    executeRequest("delete");
	    return getResponseText();
	  }
	  public String delete(String url) throws RsbException {
	    this.url = url;
	    executeRequest("delete");
	    return getResponseText();
	  }
	  public String head() throws RsbException {
	    executeRequest("head");
	    return getResponseText();
	  }
	  public String head(String url) throws RsbException {
	    this.url = url;
	    executeRequest("head");
	    return getResponseText();
	  }
	  /**
	   * Sends a multipart POST made of the boundary line, any form parameters and every part
	   * collected so far by addFilePart or uploadFile.
	   */
	  public String upload() throws RsbException {
	    executeRequest("upload");
	    return getResponseText();
	  }

	  /**
	   * Executes the requested verb on the current URL.
	   */
	  public String request(String verb) throws RsbException {
	    // The verb is matched case-insensitively in executeRequest; any verb other than get, head
	    // or put is sent through the transport's post call, using whatever HTTP method the verb
	    // branch set.
	    executeRequest(verb);
	    return getResponseText();
	  }
	  /**
	   * Stores the URL first and then sends the same multipart body that upload() builds.
	   */
	  public String upload(String url) throws RsbException {
	    this.url = url;
	    executeRequest("upload");
	    return getResponseText();
	  }
	  /**
	   * Reads the whole file into memory and adds it as a part whose filename is the given path
	   * exactly as passed. Any failure, including a missing file or a read error, becomes an
	   * RsbGeneralException with a fixed message, and errors from closing the stream are ignored.
	   */
	  public void uploadFile(String formName, String path) throws RsbException {
	    FileInputStream fis = null;
	    try {
	      fis = new FileInputStream(path);
	      addFilePart(formName, path, StringUtils.readFully(fis));
	    } catch (Exception ex) {
	      throw new RsbGeneralException("Unable to open the file.");
	    } finally {
	      try {if(fis != null) {fis.close();}} catch(Exception xx) {}
	    }
	  }
	  /**
	   * Appends a single MIME part to fileParts: a header block, the raw bytes, then a newline,
	   * the boundary line and another newline. With a template of T bytes, D data bytes and a
	   * boundary line of B bytes, fileParts grows by T + D + B + 2, and parts from repeated calls
	   * collect in order.
	   */
	  public void addFilePart(String formName, String path, byte[] data) throws RsbException {
	    String template = "Content-Disposition: form-data; name=\"" + formName +
	      "\"; filename=\"" + path + "\"\n" + "Content-Type: application/octet-stream\n\n";
	    int loc = fileParts.length;

	    // The boundary must exist here because boundaryBytes is read further down to close the
	    // part; the same boundary is then used for every later part and for the request's
	    // Content-Type.
	    if(StringUtils.isNullOrEmpty(multipartBoundary)) {
	      createBoundary();
	    }

	    // The header block is encoded in the charset current at this call, so a later setCharset
	    // changes only the parts added after it.
	    byte[] tmpl = StringUtils.getBytes(template, charset);
	    fileParts = resizeArray(fileParts, fileParts.length + tmpl.length);
	    copyInto(tmpl, fileParts, loc);

	    tmpl = data;
	    loc = fileParts.length;
	    fileParts = resizeArray(fileParts, fileParts.length + tmpl.length);
	    copyInto(tmpl, fileParts, loc);

	    // Traced: if fileParts holds 10 bytes and the boundary line is 6 bytes, the array grows to
	    // 18, index 10 gets a newline, indexes 11 to 16 get the boundary and index 17 gets the
	    // closing newline.
	    loc = fileParts.length;
	    fileParts = resizeArray(fileParts, fileParts.length + boundaryBytes.length + 2);
	    fileParts[loc] = 0x0a;
	    copyInto(boundaryBytes, fileParts, loc + 1);
	    fileParts[loc + boundaryBytes.length + 1] = 0x0a;
	  }
	  /**
	   * Parameters go into a Hashtable, so a repeated name replaces the earlier value and a null
	   * name or value throws NullPointerException; they are read when the request body or query
	   * string is built.
	   */
	  public void setFormParam(String name, String value) {
	    formParams.put(name, value);
	  }
	  /**
	   * Headers are kept here and joined into the transport's other-headers string only at the
	   * next executeRequest, so calling it between requests affects the next one.
	   */
	  public void setHeader(String name, String value) {
	    requestHeaders.put(name, value);
	  }
	  /**
	   * Unlike headers, cookies go straight to the transport; on a pooled transport every instance
	   * sharing that transport sends them.
	   */
	  public void setCookie(String name, String value) {
	    connection.addCookie(name, value);
	  }
	  /**
	   * A bare key without "=" is passed to the transport's config call as a read; isKeepAlive
	   * reads KeepAlive the same way.
	   */
	  public String getOption(String key) {
	    return connection.config(key);
	  }
	  /**
	   * For a pooled instance this removes its entry from the shared pool and marks it non-pooled;
	   * for a private instance poolKey is null, so closeSession does nothing.
	   */
	  public void reset() {
	    releaseSession();
	  }
	  /**
	   * A pooled transport stays in the pool for the other instances with the same key; only this
	   * instance's listener leaves it. Otherwise the transport is disposed. Errors from reset are
	   * only logged, and only if a log file is set.
	   */
	  public void close() {
	    if(pooled) {
	      connection.removeEventListener(listener);
	      // Once close has run, connection is null, so any later request or setter on this
	      // instance fails with a NullPointerException.
	      connection = null;
	      return;
	    }
	    try {
	      reset();
	    } catch(Exception e) {
	      if(!StringUtils.isNullOrEmpty(logFile)) {
	        Logger2.get(logFile).logFormat(2, "Dispose Error: {0}",
	          new String[] { StringUtils.getExceptionMessage(e) });
	      }
	    }
	    // Only a private transport reaches this point, so disposing it cannot affect other
	    // instances.
	    connection.dispose();
	    connection = null;
	  }
	  public String getResponseText() {
	    return responseText;
	  }
	  public byte[] getResponseBytes() {
	    return responseBytes;
	  }
	  /**
	   * Each value is a String built by onSetCookie, or a Vector of such Strings when a name
	   * arrives more than once. executeRequest replaces the table, so a table returned earlier
	   * keeps the previous response's cookies.
	   */
	  public Hashtable getCookies() {
	    return cookies;
	  }
	  /**
	   * Keys are lower-cased header names and Set-Cookie is left out; a header repeated in one
	   * response keeps its last value.
	   */
	  public Hashtable getResponseHeaders() {
	    return responseHeaders;
	  }
	  public String getServerCertIssuer() {
	    return serverCertIssuer;
	  }
	  public String getServerCertSubject() {
	    return serverCertSubject;
	  }
	  /**
	   * Built from values that onStatus, onConnected and onError store, giving for example
	   * "HTTP/1.1 200 OK"; before any response it reads "HTTP/1.1 0 " from the field defaults.
	   */
	  public String getStatusLine() {
	    StringBuffer ret = new StringBuffer();
	    ret.append("HTTP/");
	    ret.append(httpVersion);
	    ret.append(" ");
	    ret.append(statusCode);
	    ret.append(" ");
	    ret.append(statusText);
	    return ret.toString();
	  }
	  public String getContentType() {
	    // The lookup key is lower case because executeRequest and replayRecording store header
	    // names lower-cased.
	    Object ret = responseHeaders.get("content-type");
	    return (ret instanceof String) ? (String)ret : null;
	  }
	  public String getStatusLineText() {
	    StringBuffer ret = new StringBuffer();
	    ret.append("HTTP/");
	    ret.append(httpVersion);
	    ret.append(" ");
	    ret.append(statusCode);
	    ret.append(" ");
	    ret.append(statusText);
	    return ret.toString();
	  }
	  public int getStatusCode() {
	    return statusCode;
	  }
	  public boolean followsRedirects() {
	    // The transport reports following redirects as the integer 1; any other value counts as
	    // not following them.
	    return connection.getFollowRedirects() == 1;
	  }
	  public Hashtable getRequestHeaders() {
	    return requestHeaders;
	  }
	  public String getUrl() {
	    return url;
	  }
	  /**
	   * With no post data, the form parameters are shown as they would be sent in URL mode, for
	   * example "a=1&b=2"; with no post data and no form parameters it returns postData itself,
	   * which may be null.
	   */
	  public String getRequestBody() {
	    if((postData == null || postData.equals("")) && formParams.size() > 0) {
	      return toQueryString(formParams);
	    } else {
	      return postData;
	    }
	  }
	  public boolean isKeepAlive() {
	    try {
	      // A missing or unparsable value is read as false, and an RsbException from the transport
	      // is also reported as false.
	      return StringUtils.parseBoolean(connection.config("KeepAlive"), false);
	    } catch (RsbException e) {
	      return false;
	    }
	  }
	  /**
	   * The opened stream is given to the transport through readStream; any failure to open it is
	   * reported with the same fixed message as uploadFile.
	   */
	  public void readFromFile(String path) throws RsbException {
	    try {
	      readStream(new FileInputStream(path));
	    } catch (Exception ex) {
	      throw new RsbGeneralException("Unable to open the file.");
	    }
	  }
	  public void readStream(InputStream input) throws RsbException {
	    // A null stream is ignored and leaves any stream set earlier in place.
	    if(input != null) {
	      connection.setInputStream(input);
	    }
	  }
	  public void setCharset(String charset) {
	    this.charset = charset;
	  }
	  public void setUrl(String url) {
	    this.url = url;
	    // executeRequest sets the transport URL again from the field, so this early push matters
	    // only for transport reads made before the next request.
	    connection.setUrl(url);
	  }
	  public void setPostData(String data) throws RsbException {
	    this.postData = data;
	    if(!StringUtils.isNullOrEmpty(data) && data.startsWith("file://")) {
	      this.postData = StringUtils.readFile(data.substring("file://".length()));
	    }
	  }
	  public void setRequestBody(byte [] data) throws RsbException {
	    // When non-null, these bytes take priority over postData in executeRequest;
	    // replayRecording still checks postData only.
	    this.requestBody = data;
	  }
	  
	  public void setSynchronous(boolean synchronous)
	  {
		  // The boolean becomes the transport's integer mode, 1 for synchronous and 0 otherwise;
		  // applyDefaults starts every configured transport at 1.
		  if (synchronous) {
		      connection.setSynchronousMode(1);
		  }
		  else connection.setSynchronousMode(0);
		  
	  }
	  public void setEventListener(HttpEventListener listener) {
	    // Stores the listener that CallbackForwarder calls before it updates this instance's own
	    // fields.
	    this.callback = listener;
	  }
	  public void setAuthorization(String value) {
	    if(!StringUtils.isNullOrEmpty(value)) {
	      // The value is wrapped in double quotes inside the config string; a null or empty value
	      // sets Authorization to nothing.
	      connection.config("Authorization=\"" + value + "\"");
	    } else {
	      connection.config("Authorization=");
	    }
	  }
	  public void setHttpVersion(String value) throws RsbException {
	    String protocol = "1.1";
	    // Null falls back to 1.1 and "1" counts as 1.0; anything other than "1", "1.0" or "1.1"
	    // throws before the transport is changed.
	    if(value == null) {
	      protocol = "1.1";
	    } else if(value.equals("1.0") || value.equals("1")) {
	      protocol = "1.0";
	    } else if(value.equals("1.1")) {
	      protocol = "1.1";
	    } else {
	      throw new RsbGeneralException("Unknown HTTP Protocol version: " + value);
	    }
	    connection.config("HTTPVersion=" + protocol);
	  }
	  public void setUserAgent(String value) {
	    connection.setUserAgent(value);
	  }
	  public void setKeepAlive(Boolean value) {
	    if(value) {
	      connection.config("KeepAlive=true");
	    } else {
	      connection.config("KeepAlive=false");
	    }
	  }
	  public void setPostMode(String value) {
	    // An empty or null mode becomes "URL". executeRequest compares the mode case-insensitively
	    // against "querystring" and "multipartformdata", and any other value sends a URL-encoded
	    // form body.
	    this.postMode = value;
	    if(StringUtils.isNullOrEmpty(this.postMode)) {
	      this.postMode = "URL";
	    }
	  }
	  public void setAccept(String value) {
	      // Goes straight to the transport; on a pooled transport it applies to every instance
	      // sharing it.
	      connection.setAccept(value);
	    }
	  
	  public void setCookieJar(String jar) throws RsbException
	  {
	    connection.setCookieJar(jar);
	  }
	  
	  public void setContentType(String value) {
	      // A content type set here stops the URL-mode post from applying its default
	      // application/x-www-form-urlencoded, while the multipart branches replace it.
	      connection.setContentType(value);
	    }
	  public void setVerbosity(int value) {
	    this.verbosity = value;
	  }

	  public boolean isPooled() {
	    return pooled;
	  }
	  /**
	   * Returns the value of the first "charset=" parameter, trimmed, or "" when there is none.
	   * For "text/html; charset=UTF-8" the parts are "text/html" and "charset=UTF-8", and
	   * splitting the second on "=" gives UTF-8. "charset=" alone splits into one piece and is
	   * skipped.
	   */
	  public static String parseCharset(String contentType) {
	    String charset = "";
	    if(contentType != null && contentType != "") {
	      String parts[] = contentType.split(";");
	      for(int part = 0; part < parts.length; part++) {
	        String tmp = parts[part].trim();
	        if(tmp.toLowerCase().startsWith("charset")) {
	          String[] keyval = tmp.split("=");
	          if(keyval.length == 2) {
	            charset = keyval[1].trim();
	            break;
	          }
	        }
	      }
	    }
	    return charset;
	  }
	  /**
	   * Collects keys under the lock and closes them afterwards, because closeSession takes the
	   * same lock for each removal. A key matches when it starts with the server followed by a
	   * colon, so "api" matches "api:443" but not "api2:443", and expired entries for any server
	   * are closed too.
	   */
	  public static void closeSessions(String server) {
	    String keyStart = server + ":";
	    Vector moribunds = new Vector();
	    synchronized(sessions) {
	      Enumeration keys = sessions.keys();
	      while (keys.hasMoreElements()) {
	        String key = (String)keys.nextElement();
	        PooledSession sess = sessions.get(key);
	        if(key.startsWith(keyStart) || sess.isExpired()) {
	          moribunds.add(key);
	        }
	      }
	    }
	    for(String dead : (Vector<String>) moribunds) {
	      closeSession(dead);
	    }
	  }
	  /**
	   * sequence is static, so resetting it restarts the NextData chain of every replaying
	   * instance in the process.
	   */
	  public static void resetSequence() {
	    sequence = 0;
	  }
	 // Private Constants.

	  private static final int AUTH_BASIC = 0;
	  /**
	   * The AUTH codes are the integers that configureAuth and configureProxy hand to the
	   * transport for each scheme name.
	   */
	  private static final int AUTH_DIGEST = 1;
	  private static final int AUTH_PROPRIETARY = 2;
	  private static final int AUTH_NONE = 3;
	  private static final int AUTH_NTLM = 4;
	  private static final int AUTH_NEGOTIATE = 5;
	  /**
	   * Codes handed to setProxySsl for the proxy_ssltype values auto, always, never and tunnel.
	   */
	  private static final int PROXY_AUTO = 0;
	  private static final int PROXY_ALWAYS = 1;
	  private static final int PROXY_NEVER = 2;
	  private static final int PROXY_TUNNEL = 3;
	  /**
	   * With the default of 1, the logged request and response include their bodies, because
	   * executeRequest logs bodies when verbosity is at least 1.
	   */
	  private static final int DEFAULT_VERBOSITY = 1;
	  private static final String USER_AGENT = "CData Data Provider Engine - www.cdata.com - Accepts: gzip";

	  // Private Members.
	  private static int sequence = 0;
	  /**
	   * Shared by every instance in the process; constructors, closeSessions and closeSession lock
	   * on it for their compound checks and updates.
	   */
	  private static Hashtable<String, PooledSession> sessions =
	    new Hashtable<String, PooledSession>();
	  private HttpTransport connection = null;
	  private CallbackForwarder listener = null;
	  private HttpEventListener callback = null;
	  private String poolKey = null;
	  private PooledSession pooledSession = null;
	  private String url;
	  /**
	   * Used to encode post data, file-part headers and boundaries, and to decode responses that
	   * carry no usable charset of their own.
	   */
	  private String charset = "utf-8";
	  private String postData = null;
	  private byte[] requestBody = null;
	  private String postMode = "URL";
	  private String responseText = null;
	  private byte[] responseBytes = null;
	  /**
	   * Grows with each addFilePart; executeRequest copies it into upload bodies and does not
	   * clear it, so parts stay for later requests on the same instance.
	   */
	  private byte[] fileParts = new byte[0];
	  private byte[] formParts = new byte[0];
	  /**
	   * Created lazily by createBoundary and then reused, so the multipart Content-Type, file
	   * parts and form parts of an instance all share one boundary.
	   */
	  private String multipartBoundary = null;
	  private byte[] boundaryBytes = null;
	  private Hashtable requestHeaders = new Hashtable();
	  private Hashtable formParams = new Hashtable();
	  private String logFile = null;
	  private int verbosity = DEFAULT_VERBOSITY;
	  private String connectionId = null;
	  private String testFile = null;
	  private String sslCertificate = null;
	  private boolean pooled = false;

	  // HTTP Session Vars (Response)
	  private String statusText = "";
	  private String httpVersion = "1.1";
	  private int statusCode = 0;
	  private Hashtable cookies = new Hashtable();
	  private Hashtable responseHeaders = new Hashtable();
	  private byte[] serverCertEncoded = null;
	  private String serverCertIssuer = "";
	  private String serverCertSubject = "";

	  private void configureUrl(Item config) throws RsbException {
	    url = config.firstValue("url");

	    if(url != null &&
	        !url.toLowerCase().startsWith("http://") &&
	        !url.toLowerCase().startsWith("https://")) {
	      throw RsbExceptionFactory.create("HttpException",
	        "The url must begin with http:// or https://", new Object[0]);
	    }
	  }
	  private void configureAuth(Item config) throws RsbException {
	    String user = config.firstValue("user");
	    String password = config.firstValue("password");
	    String authscheme =  config.firstValue("authscheme");
	    String kerberosSPN = config.firstValue("kerberosspn");
	    String kerberosRealm = config.firstValue("kerberosrealm");
	    String kerberosKDC = config.firstValue("kerberoskdc");

	    // Scheme names are compared case-insensitively; an unknown name leaves the transport's
	    // scheme as it was, and KDC and realm are sent only for negotiate.
	    if(!StringUtils.isNullOrEmpty(authscheme)) {
	      if(authscheme.equalsIgnoreCase("basic")) {
	        connection.setAuthScheme(AUTH_BASIC);
	      } else if(authscheme.equalsIgnoreCase("digest")) {
	        connection.setAuthScheme(AUTH_DIGEST);
	      } else if(authscheme.equalsIgnoreCase("none")) {
	        connection.setAuthScheme(AUTH_NONE);
	      } else if(authscheme.equalsIgnoreCase("ntlm")) {
	        connection.setAuthScheme(AUTH_NTLM);
	      } else if (authscheme.equalsIgnoreCase("negotiate")) {
	        connection.setAuthScheme(AUTH_NEGOTIATE);
	        if (!StringUtils.isNullOrEmpty(kerberosKDC))
	          connection.config("KerberosKDC=" + kerberosKDC);
	        if (!StringUtils.isNullOrEmpty(kerberosRealm))
	          connection.config("KerberosRealm=" + kerberosRealm);
	      }
	    }
	    // The SPN is sent with any scheme, and with none set, and is wrapped in double quotes.
	    if (!StringUtils.isNullOrEmpty(kerberosSPN))
	      connection.config("KerberosSPN=\"" + kerberosSPN + "\"");
	    if(!StringUtils.isNullOrEmpty(user)) {
	      connection.setUser(user);
	    }
	    if(!StringUtils.isNullOrEmpty(password)) {
	      connection.setPassword(password);
	    }
	    // an OAuth access token goes as a bearer token
	    if(!StringUtils.isNullOrEmpty(config.firstValue("token"))) {
	      setAuthorization("Bearer " + config.firstValue("token"));
	    }
	  }
	  /**
	   * Runs after auth, proxy and firewall setup, so raw internalconfig entries, each passed as
	   * the transport's own "key=value" string, can override those settings and the defaults from
	   * applyDefaults.
	   */
	  private void configureOptions(Item config) throws RsbException {
	    // InternalConfig
	    if(config.valueCount("internalconfig") > 0) {
		  int sz = config.valueCount("internalconfig");
	      for(int iter = 0; iter < sz; iter++) {
	        this.connection.config(config.valueAt("internalconfig", iter));
	      }
	    }
	    String recordtofile = config.firstValue("recordtofile");
	    if (!StringUtils.isNullOrEmpty(recordtofile))
	      this.connection.config("RecordToFile=\"" + recordtofile + "\"");
	    if (StringUtils.parseBoolean(config.firstValue("UseManagedSecurityAPI"), false))
	      this.connection.config("UseManagedSecurityAPI=true");
	    // Choosing the platform HTTP client also turns keep-alive on, even on a transport that is
	    // not pooled.
	    if (StringUtils.parseBoolean(config.firstValue("UsePlatformHTTP"), false)) {
	      this.connection.config("UsePlatformHTTPClient=true");
	      this.connection.config("KeepAlive=True");
	    }
	    if (!StringUtils.isNullOrEmpty(config.firstValue("SSLEnabledProtocols"))) {
	      this.connection.config("SSLEnabledProtocols=" + config.firstValue("SSLEnabledProtocols"));
	    }
	  }
	  private void configureHeaders(Item config) throws RsbException {
	    // Names and values are paired by index, so the counts must match; with two names and one
	    // value nothing is added and an exception is thrown.
	    if(config.valueCount("header:name") > 0) {
	      int hnamecount = config.valueCount("header:name");
	      int hvaluecount = config.valueCount("header:value");
	      if(hnamecount != hvaluecount) {
	        throw new RsbGeneralException("Mismatch between " +
	          "header:name and " +"header:value" + " parameters");
	      }
	      for(int iter = 0; iter < hnamecount; iter++) {
	        String hname = config.valueAt("header:name", iter);
	        String hvalue = config.valueAt("header:value", iter);
	        requestHeaders.put(hname, hvalue);
	      }
	    }
	    // customheaders: "Name: value" lines (the connection's CustomHeaders, a sign-in cookie)
	    String custom = config.firstValue("customheaders");
	    if(!StringUtils.isNullOrEmpty(custom)) {
	      for(String line : custom.split("\r?\n")) {
	        // A line is split at its first colon and both sides are trimmed, so "X-Id: 7" gives
	        // header X-Id with value 7. Lines with no colon, or with the colon first, are skipped,
	        // and later lines overwrite earlier ones of the same name.
	        if(line.indexOf(':') > 0) {
	          requestHeaders.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
	        }
	      }
	    }
	  }
	  private void configureProxy(Item config) throws RsbException {
          String sslrequest = null;
          String proxyType = null;
          String proxyAutoStr = "false";
          int proxyPort = -1;
          String proxyUser = null;
          String proxyPassword = null;
          String proxyAuthScheme = null;
          String proxyAuthToken = null;
          String proxyServer = config.firstValue("proxy_server");
          // The proxy is used only when proxy_server is set and proxy_auto is not "true" in any
          // letter case; when proxy_auto is true, no proxy setting is read at all.
          String proxyUseIEProxySettings = config.firstValue("proxy_auto");
          if (!StringUtils.isNullOrEmpty(proxyUseIEProxySettings))
            proxyAutoStr = proxyUseIEProxySettings.toLowerCase();
          String proxySSL = "auto";
          if (!StringUtils.isNullOrEmpty(proxyServer) && !proxyAutoStr.equals("true"))
          {
              // A missing or unparsable port becomes 0.
              proxyPort = StringUtils.parseInt(config.firstValue("proxy_port"), 0);
              proxyUser = config.firstValue("proxy_user");
              proxyPassword = config.firstValue("proxy_password");
              proxyAuthToken = config.firstValue("proxy_authtoken");
              proxyAuthScheme = config.firstValue("proxy_authscheme");
              // proxy_ssltype replaces the "auto" default only when present, and a value outside
              // auto, always, never and tunnel leaves the transport's proxy SSL mode unchanged.
              sslrequest = config.firstValue("proxy_ssltype");
              if (sslrequest != null)
                proxySSL = sslrequest;
          }
          if (!StringUtils.isNullOrEmpty(proxyServer) && !proxyAutoStr.equals("true")) {
            connection.setProxy(proxyServer, proxyPort);
	      // Scheme names are matched case-insensitively, and proprietary is accepted here but not
	      // for server auth; an unknown name leaves the proxy scheme unchanged.
	      if (!StringUtils.isNullOrEmpty(proxyAuthScheme)) {
	        if(proxyAuthScheme.equalsIgnoreCase("basic")) {
	          connection.setProxyAuthScheme(AUTH_BASIC);
	        } else if(proxyAuthScheme.equalsIgnoreCase("digest")) {
	          connection.setProxyAuthScheme(AUTH_DIGEST);
	        } else if(proxyAuthScheme.equalsIgnoreCase("proprietary")) {
              connection.setProxyAuthScheme(AUTH_PROPRIETARY);
            } else if(proxyAuthScheme.equalsIgnoreCase("none")) {
	          connection.setProxyAuthScheme(AUTH_NONE);
	        } else if(proxyAuthScheme.equalsIgnoreCase("ntlm")) {
	          connection.setProxyAuthScheme(AUTH_NTLM);
	        } else if(proxyAuthScheme.equalsIgnoreCase("negotiate")) {
              connection.setProxyAuthScheme(AUTH_NEGOTIATE);
            }
	      }
	      if (!StringUtils.isNullOrEmpty(proxyUser)) {
	        connection.setProxyUser(proxyUser);
	      }
	      if (!StringUtils.isNullOrEmpty(proxyPassword)) {
	        connection.setProxyPassword(proxyPassword);
	      }
	      if (!StringUtils.isNullOrEmpty(proxyAuthToken))
            connection.config("ProxyAuthorization=" + proxyAuthToken);
          if (proxySSL.equalsIgnoreCase("auto")) {
            connection.setProxySsl(PROXY_AUTO);
          } else if (proxySSL.equalsIgnoreCase("always")) {
            connection.setProxySsl(PROXY_ALWAYS);
          } else if (proxySSL.equalsIgnoreCase("never")) {
            connection.setProxySsl(PROXY_NEVER);
          } else if (proxySSL.equalsIgnoreCase("tunnel")) {
            connection.setProxySsl(PROXY_TUNNEL);
          } 
	    }
	  }
	  private void configureFirewall(Item config) throws RsbException {
	    // Firewall
	    String firewallServer = config.firstValue("firewall_server");
	    if(!StringUtils.isNullOrEmpty(firewallServer)) {
	      // Without firewall_type the type is none. The password is applied only together with a
	      // user.
	      int firewallPort = StringUtils.parseInt(config.firstValue("firewall_port"), 0);
	      String firewallUser = config.firstValue("firewall_user");
	      String firewallPassword = config.firstValue("firewall_password");
	      String firewallType = config.firstValue("firewall_type");
	      // Clears earlier firewall settings first, which matters on a transport that was
	      // configured before.
	      connection.resetFirewall();
	      connection.setFirewallHost(firewallServer);
	      connection.setFirewallPort(firewallPort);
	      if(!StringUtils.isNullOrEmpty(firewallUser)) {
	        connection.setFirewallUser(firewallUser);
	        connection.setFirewallPassword(firewallPassword);
	      }
	      // FirewallType
	      if(firewallType == null || firewallType.equalsIgnoreCase("none")) {
	        connection.setFirewallType(0);
	      } else if(firewallType.equalsIgnoreCase("tunnel")) {
	        connection.setFirewallType(1);
	      } else if(firewallType.equalsIgnoreCase("socks4")) {
	        connection.setFirewallType(2);
	      } else if(firewallType.equalsIgnoreCase("socks5")) {
	        connection.setFirewallType(3);
	      }
	    }
	  }
	  private void configureLogging(Item config) throws RsbException {
	    // Logging
	    String charset = config.firstValue("charset");
	    if(!StringUtils.isNullOrEmpty(charset)) {
	      this.charset = charset;
	    }
	    // The logfile and connectionid keys are read only when verbosity is present, so without
	    // verbosity nothing is logged even if a logfile is given.
	    if(!StringUtils.isNullOrEmpty(config.firstValue("verbosity"))) {
	      logFile = config.firstValue("logfile");
	      verbosity = StringUtils.parseInt(config.firstValue("verbosity"), DEFAULT_VERBOSITY);
	      connectionId = config.firstValue("connectionid");
	    }
	    // Read on every configure and reconfigure, so a pooled instance gets its own test file and
	    // certificate setting even when the transport was configured by another instance.
	    testFile = config.firstValue("__httptestfile");
	    sslCertificate = config.firstValue("sslcert");
	  }
	  /**
	   * Runs first in configure so that every later step can override these values; the 60-second
	   * timeout here is replaced by the timeout key, which also defaults to 60.
	   */
	  private void applyDefaults() {
	    connection.config("SynchronizeEvents=false");
	    connection.config("OutBufferSize=0x10100");
	    connection.config("InBufferSize=0x10100");
	    connection.config("SSLIncludeCertChain=True");
	    connection.config("UserAgent=" + USER_AGENT);
	    connection.config("HTTPVersion=1.1");
	    connection.setAllowCompression(true);
	    connection.setSynchronousMode(1);
	    connection.setTimeout(60);
	  }
	  private void configure(Item config) throws RsbException {
	    applyDefaults();
	    configureUrl(config);
	    configureAuth(config);
	    String paramName = null;
	    // Each "cookie:name" key becomes a cookie named after the prefix, so "cookie:session" adds
	    // cookie session with that key's first value.
	    String [] cookies = config.namesMatching("cookie:*");
	    if(cookies != null) {
	      for(int iter = 0; iter < cookies.length; iter++) {
	        paramName = cookies[iter];
	        connection.addCookie(paramName.substring("cookie:".length()), config.firstValue(paramName));
	      }
	    }
	    configureHeaders(config);
	    connection.setTimeout(StringUtils.parseInt(config.firstValue("timeout"), 60));
	    configureProxy(config);
	    configureFirewall(config);
	    configureOptions(config);
	    configureLogging(config);
	  }
	  private void reconfigure(Item config) throws RsbException {
	    configureUrl(config);
	    configureHeaders(config);
	    configureLogging(config);
	  }

	  /**
	   * With a test file configured, nothing is sent; the recorded response replaces the text and
	   * bytes, and the status fields keep their previous values.
	   */
	  private void executeRequest(String verb) throws RsbException {
	    if (!StringUtils.isNullOrEmpty(testFile)) {
	      replayRecording(verb);
	      return;
	    }
	    // Response state is cleared before sending, and new tables are created rather than
	    // emptied, so tables returned earlier to callers are left as they were.
	    responseText = null;
	    cookies = new Hashtable();
	    responseHeaders = new Hashtable();
	    // A pooled transport reports this request's events to this instance alone.
	    connection.setEventListener(listener);
	    connection.setUrl(url);

	    if (verb.equalsIgnoreCase("post")) {
	      String method = postMode;
	      if (!StringUtils.isNullOrEmpty(method) && method.equalsIgnoreCase("querystring")) {
	            // Query-string mode sends the form parameters as a GET to url?a=1&b=2; changing
	            // verb here means the later post branch is skipped and the transport's get call is
	            // used.
	            verb = "get";
	            connection.setUrl(url + "?" + toQueryString(formParams));
	          }
	      }
	    // Headers are joined as "Name: value" lines with CRLF, an empty value is sent as two
	    // double quotes, and the trailing CRLF is removed. For example {A=1, B=""} becomes A: 1,
	    // CRLF, then B: followed by two quotes; the order follows the Hashtable's enumeration.
	    if ((requestHeaders != null) && (requestHeaders.size() > 0)) {
	      StringBuffer ret = new StringBuffer();
	      for (Enumeration hdrs = requestHeaders.keys(); hdrs
	          .hasMoreElements();) {
	        String head = (String) hdrs.nextElement();
	        String value = (String) requestHeaders.get(head);
	        ret.append(head);
	        ret.append(": ");
	        if (StringUtils.isNullOrEmpty(value)) {
	          ret.append("\"\"");
	        } else {
	          ret.append(value);
	        }
	        ret.append("\r\n");
	      }
	      connection.setOtherHeaders(ret.toString()
	          .substring(0, ret.length() - "\r\n".length()));
	    }

	    byte[] reqBody = requestBody;
	    // Raw bytes from setRequestBody take priority; without them the string post data is
	    // encoded in the configured charset.
	    if (reqBody == null) {
	      reqBody = StringUtils.getBytes(postData, charset);
	    }
	    if (verb.equalsIgnoreCase("patch")) {
	      connection.setHttpMethod("PATCH");
	      connection.setPostData(reqBody);
	    } else if (verb.equalsIgnoreCase("put")) {
	      connection.setHttpMethod("PUT");
	      connection.setPostData(reqBody);
	    } else if (verb.equalsIgnoreCase("post")) {
	      String method = postMode;
	      if (method.equalsIgnoreCase("querystring")) {
	            connection.setUrl(url + "?" + toQueryString(formParams));
	            connection.setHttpMethod("GET");
	          } else if (method.equalsIgnoreCase("multipartformdata")) {
	            if (StringUtils.isNullOrEmpty(multipartBoundary)) {
	              createBoundary();
	            }
	            connection.setHttpMethod("POST");
	            connection
	                .setContentType("multipart/form-data; boundary=\""
	                    + multipartBoundary + "\"");
	            // The multipart POST body is a newline, the boundary line, a newline, then the
	            // encoded form parts, each ending with the boundary line. With a 6-byte boundary
	            // line, the first 8 bytes are the framing, and file parts are not included here.
	            byte[] hbody = new byte[1];
	            hbody[0] = 0x0a;

	            int offset = hbody.length;
	            hbody = resizeArray(hbody, hbody.length
	                + boundaryBytes.length + 1);
	            copyInto(boundaryBytes, hbody, offset);
	            hbody[hbody.length - 1] = 0x0a;

	            byte[] formBody = StringUtils.getBytes(encodeFormData(formParams),
	                charset);
	            offset = hbody.length;
	            hbody = resizeArray(hbody, hbody.length + formBody.length);
	            copyInto(formBody, hbody, offset);

	            connection.setPostData(hbody);
	          } else {
	            connection.setHttpMethod("POST");
	            // An empty body falls back to the form parameters as a URL-encoded string, and the
	            // form content type is applied only when none has been set.
	            if (reqBody == null || reqBody.length == 0) {
	              reqBody = StringUtils.getBytes(toQueryString(formParams), charset);
	            }
	            if (StringUtils.isNullOrEmpty(connection.getContentType())) {
	              connection.setContentType("application/x-www-form-urlencoded");
	            }
	            connection.setPostData(reqBody);
	          }
	    } else if (verb.equalsIgnoreCase("get")) {
	      connection.setHttpMethod("GET");
	    } else if (verb.equalsIgnoreCase("delete")) {
	      connection.setHttpMethod("DELETE");
	    } else if (verb.equalsIgnoreCase("upload")) {
	      if (StringUtils.isNullOrEmpty(multipartBoundary)) {
	            createBoundary();
	          }
	          connection.setHttpMethod("POST");
	          connection.setContentType("multipart/form-data; boundary=\""
	              + multipartBoundary + "\"");

	          // Right now the fileParts is already formatted as a MIME
	          // multipart, so prepend the boundary to it
	          byte[] hbody = resizeArray(new byte[0], boundaryBytes.length + 1);
	          copyInto(boundaryBytes, hbody, 0);
	          hbody[boundaryBytes.length] = 0x0a;
	          if (formParams.size() > 0) {
	            int offset = hbody.length;
	            byte[] formBody = StringUtils.getBytes(encodeFormData(formParams),
	                charset);
	            hbody = resizeArray(hbody, hbody.length + formBody.length);
	            copyInto(formBody, hbody, offset);
	          }
	          if (fileParts != null && fileParts.length > 0) {
	            int offset = hbody.length;
	            hbody = resizeArray(hbody, hbody.length + fileParts.length);
	            copyInto(fileParts, hbody, offset);
	          }
	          connection.setPostData(hbody);
	        }

	    try {
	      // Resets the transport's start byte to 0 before each request, so a value left by an
	      // earlier request on a pooled transport does not carry over.
	      connection.setStartByte(0L);
	      if(!StringUtils.isNullOrEmpty(logFile)) {
	        Logger2.get(logFile).logFormat(2, "[Request] {0} {1}",
	          new String[] { verb.toUpperCase(), connection.getUrl() });
	      }
	      // Only get, head and put have their own transport calls; post, patch, delete, upload and
	      // any other verb go through the post call with the method chosen above.
	      if(verb.equalsIgnoreCase("get")) {
	        connection.get(connection.getUrl());
	      } else if(verb.equalsIgnoreCase("head")) {
	        connection.head(connection.getUrl());
	      } else if(verb.equalsIgnoreCase("put")) {
	        connection.put(connection.getUrl());
	      } else {
	        connection.post(connection.getUrl());
	      }

	      responseBytes = connection.getTransferredData();

	      String respHdrs = connection.getTransferredHeaders();
	      String[] headerarray = StringUtils.split(respHdrs, "\r\n");
	      String line = null;
	      String headerName = null;
	      String headerVal = null;

	      for(int iter = 0; iter < headerarray.length; iter++) {
	        line = headerarray[iter];
	        // Lines without ": ", such as the status line, are skipped. Names are lower-cased, and
	        // a repeated header keeps its last value.
	        if(line.indexOf(": ") > -1) {
	          headerVal = line.substring(line.indexOf(": ") + 2);
	          headerName = line.substring(0, line.indexOf(": "));
	          // Cookies are handled by the callback, so don't dupe the value here.
	          if(!headerName.equalsIgnoreCase("Set-Cookie")) {
	            responseHeaders.put(headerName.toLowerCase(), headerVal);
	          }
	        }
	      }

	      // The response's own charset is tried first, and if decoding with it throws, the
	      // configured charset is used; for "text/plain; charset=latin1" latin1 is tried before
	      // falling back.
	      String respCharset = parseCharset(getContentType());
	      String tmp = null;
	      if(!StringUtils.isNullOrEmpty(respCharset)) {
	        try {
	          tmp = StringUtils.decode(responseBytes, respCharset);
	        } catch(Exception e) {
	          // Couldn't parse the charset, use the default.
	          tmp = StringUtils.decode(responseBytes, charset);
	        }
	      } else {
	        tmp = StringUtils.decode(responseBytes, charset);
	      }
	      responseText = tmp;
	    } catch(Exception e) {
	      // Whatever data the transport holds is still decoded into responseText before the
	      // exception is wrapped, so callers can inspect a partial or error body.
	      responseText = StringUtils.decode(connection.getTransferredData(), charset);
	      throw new RsbGeneralException(e);
	    } finally {
	      // This logging runs after both success and failure, but only when a log file is set; it
	      // writes the request and response as two separate entries.
	      if(!StringUtils.isNullOrEmpty(logFile)) {
	        Logger2.get(logFile).logFormat(2 , "[Response] {0}",
	          new String[] { connection.getStatusLine() });

	        StringBuilder output = new StringBuilder();
	        if(!StringUtils.isNullOrEmpty(connectionId)) {
	          output.append("\t[Connection: ").append(connectionId).append("]\t");
	        }
	        output.append("[Request]\r\n[HTTP Headers]\r\n");
	        output.append("HTTP Auth Scheme: ").append(connection.getAuthScheme());
	        output.append("\r\nUser: ").append(connection.getUser());
	        output.append("\r\nPassword: ").append(
	          StringUtils.replaceAll(connection.getPassword(),".","*"));
	        output.append("\r\n");
	        if (connection.getAuthScheme() == AUTH_NTLM
	            && StringUtils.isNullOrEmpty(connection.getUser())
	            && StringUtils.isNullOrEmpty(connection.getPassword()))
	        {
	          output
	              .append("NTLM: User and password were not specified, using credentials from the credential cache.\r\n");
	          // statusCode here is the instance field that the forwarder set during this request.
	          if (statusCode == 401) {
	            output
	                .append("NTLM: The server requested authentication but credentials were not specified and none were found in credential cache.\r\n");
	          }
	        }
	        if (connection.getAuthScheme() == AUTH_NEGOTIATE) {
	          output.append(connection.config("KerberosLog"));
	          // Negotiate authentication was used in the call, so log
	          // the Kerberos log.
	        }
	        output.append(connection.config("SentHeaders"));
	        // Request and response bodies are included from verbosity 1 upward, which is the
	        // default.
	        if (verbosity >= 1) {
	          byte[] reqBody2 = connection.getPostData();
	          if (reqBody2 != null) {
	            output.append(StringUtils.bytesToString(reqBody2));
	          }
	        }
	        output.append("\r\n");
	        Logger2.get(logFile).log(3, output.toString());
	        output.setLength(0);

	        if(!StringUtils.isNullOrEmpty(connectionId)) {
	          output.append("\t[Connection: " + connectionId + "]\t");
	        }
	        output.append("[Response]\r\n[HTTP Headers]\r\n")
	          .append(connection.getStatusLine()).append("\r\n")
	          .append(connection.getTransferredHeaders());

	        if(verbosity >= 1) {
	          byte[] respBody = connection.getTransferredData();
	          if(respBody != null) {
	            output.append(StringUtils.bytesToString(respBody));
	          }
	        }

	        Logger2.get(logFile).log(3 , output.toString());
	      }
	    }
	  }
	  private void createBoundary() throws RsbGeneralException {
	    // The boundary includes the current time in milliseconds, so instances that create it in
	    // different milliseconds get different boundaries; boundaryBytes adds the leading "--"
	    // used on delimiter lines.
	    multipartBoundary = "####" + "RSSBus.IHttpService"
	        + "." + (new Date()).getTime() + "." + "RSSBus.IHttpService" + "####";
	    boundaryBytes = StringUtils.getBytes("--" + multipartBoundary, charset);
	  }
	  private void replayRecording(String verb) throws RsbException {
	    String content = StringUtils.readFile(testFile);
	    String expectedUrl = "";
	    String expectedMethod = "";
	    String expectedRequest = "";
	    String expectedResponse = "";
	    int respHdrStart = -1;
	    int respHdrEnd = -1;
	    int reqStart = -1;
	    int reqEnd = -1;
	    int respStart = -1;
	    int respEnd = -1;
	    String reqType = "xml";
	    boolean hasPostData = false;
	    boolean isCaseSensitive = true;
	    boolean ignoreElementOrder = false;
	    int nextData = -1;
	    String crlf = "\r\n";
	    // Lines are split on CRLF when present, otherwise on LF; with neither, the directive block
	    // is skipped, no range is set, and the response becomes empty.
	    if (content.indexOf(crlf) <= -1) {
	          if (content.indexOf("\n") > -1) {
	            crlf = "\n";
	          } else {
	            crlf = "";
	          }
	        }
	    String[] data = StringUtils.split(content, crlf);
	    if (crlf.length() > 0) {
	    String[] settings;
	    int max = 0;
	    int current = 0;
	    // Each visited line is a set of pipe-separated directives, starting at the first line.
	    // RequestLines, ResponseLines and ResponseHeaders take 1-based inclusive "start,end"
	    // ranges, so "ResponseLines=3,4" selects the third and fourth lines. A range with no
	    // comma, or a comma first, is skipped.
	    while (true) {
	      if (current >= data.length) {
	        throw new RsbGeneralException("The working line: " + current + " is greater than file lines.");
	      }
	      settings = StringUtils.split(data[current], "|");

	      for (int index = 0; index < settings.length; index++) {
	            settings[index] = settings[index].trim();
	            if (settings[index].toLowerCase().startsWith("requestlines=")) {
	              settings[index] = settings[index].substring("requestlines=".length());
	              if (settings[index].indexOf(",") <= 0
	                  || settings[index].indexOf(",") >= settings[index].length())
	                continue;
	              reqStart = StringUtils.toInt(settings[index].substring(0, settings[index].indexOf(",")));
	              reqEnd = StringUtils.toInt(settings[index].substring(settings[index].indexOf(",") + 1));
	            } else if (settings[index].toLowerCase().startsWith("responselines=")) {
	              settings[index] = settings[index].substring("responselines=".length());
	              if (settings[index].indexOf(",") <= 0
	                  || settings[index].indexOf(",") >= settings[index].length())
	                continue;
	              respStart = StringUtils.toInt(settings[index].substring(0, settings[index].indexOf(",")));
	              respEnd = StringUtils.toInt(settings[index].substring(settings[index].indexOf(",") + 1));
	            } else if (settings[index].toLowerCase().startsWith("responseheaders=")) {
	              settings[index] = settings[index].substring("responseheaders=".length());
	              if (settings[index].indexOf(",") <= 0
	                  || settings[index].indexOf(",") >= settings[index].length())
	                continue;
	              respHdrStart = StringUtils.toInt(settings[index].substring(0, settings[index].indexOf(",")));
	              respHdrEnd = StringUtils.toInt(settings[index].substring(settings[index].indexOf(",") + 1));
	            } else if (settings[index].toLowerCase().startsWith("validaterequest=")) {
	              reqType = settings[index].substring("validaterequest=".length());
	            } else if (settings[index].toLowerCase(). equals("caseinsensitive")) {
	              isCaseSensitive = false;
	            } else if (settings[index].toLowerCase().equals("ignoreorder")) {
	              ignoreElementOrder = true;
	            } else if (settings[index].toLowerCase().startsWith("nextdata=")) {
	              nextData = StringUtils.toInt(settings[index].substring("nextdata=".length()));
	            } else if (settings[index].toLowerCase().startsWith("validateurl=")) {
	              expectedUrl = settings[index].substring("validateurl=".length());
	              // The URL and method checks run on every directive line visited, including the
	              // lines passed over while following a NextData chain.
	              if (!expectedUrl.equals(url)) {
	                throw new RsbGeneralException("The submitted url does not match the expected url.\r\nSubmitted " + url + ".\r\nExpected " + expectedUrl);
	              }
	            } else if (settings[index].toLowerCase().startsWith("validatehttpmethod=")) {
	              expectedMethod = settings[index].substring("validatehttpmethod=".length());
	              if (!expectedMethod.equalsIgnoreCase(verb)) {
	                throw new RsbGeneralException(
	                    "The submitted method does not match the expected method. Submitted " + verb + ". Expected " + expectedMethod + ".");
	              }
	            }
	          }
	      if (nextData != -1) {
	        if (max != sequence) {
	          max++;
	          current = nextData - 1;
	          nextData = -1;
	          continue;
	        }
	        sequence++;
	      }
	      if (nextData == -1) {
	        resetSequence();
	      }
	      break;
	    }
	    }

	    if (reqEnd > -1 || reqStart > -1) {
	      hasPostData = true;
	      if (reqEnd <= reqStart - 1 || reqStart - 1 <= -1 || reqEnd > data.length)
	        throw new RsbGeneralException(
	            "There is a problem with the test. Please make sure the RequestLines are set properly.");
	      for (int index = reqStart - 1; index < reqEnd; index++) {
	        expectedRequest = expectedRequest + data[index] + "\r\n";
	      }
	    }
	    if (respHdrEnd > -1 || respHdrStart > -1) {
	      if (respHdrEnd <= respHdrStart - 1 || respHdrStart - 1 <= -1
	          || respHdrEnd > data.length)
	        throw new RsbGeneralException(
	            "There is a problem with the test. Please make sure the ResponseHeaders are set properly.");

	      String hdr;
	      for (int index = respHdrStart - 1; index < respHdrEnd; index++) {
	        hdr = data[index];
	        try {
	          // Each header line must contain ": "; without it substring throws, and that error is
	          // reported as a badly specified test.
	          String name = hdr.substring(0, hdr.indexOf(": "));
	          String value = hdr.substring(hdr.indexOf(": ") + 2);
	          responseHeaders.put(name.toLowerCase(), value);
	        } catch (Exception e) {
	          throw new RsbGeneralException(
	              "There is a problem with the test. Please make sure the ResponseHeaders are specified properly.");
	        }
	      }
	    }
	    if (respEnd > -1 || respStart > -1) {
	      if (respEnd <= respStart - 1 || respStart - 1 <= -1
	          || respEnd > data.length)
	        throw new RsbGeneralException(
	            "There is a problem with the test. Please make sure the ResponseLines are set properly.");
	      for (int index = respStart - 1; index < respEnd; index++) {
	        expectedResponse = expectedResponse + data[index] + "\r\n";
	      }
	    }

	    // Validation compares the string post data only, so a body given through setRequestBody or
	    // built from form parameters is not what gets checked.
	    if (hasPostData) {
	      if (StringUtils.isNullOrEmpty(postData)) {
	        throw new RsbGeneralException(
	            "Component failed to submit postdata when postdata was expected.");
	      }
	      // The request type is compared in lower case, so XML, json and Text are all accepted.
	      if (reqType.toLowerCase().equals("xml")) {
	        XmlNavigator submittedSet = new XmlNavigator();
	        XmlNavigator expectedSet = new XmlNavigator();
	        submittedSet.config("ResolveXPathOnSet=false");
	        expectedSet.config("ResolveXPathOnSet=false");
	        submittedSet.loadText(postData);
	        expectedSet.loadText(expectedRequest);
	        submittedSet.setXPath("/[1]");
	        expectedSet.setXPath("/[1]");
	        validateXml(submittedSet, expectedSet, isCaseSensitive,
	            ignoreElementOrder);
	      } else if (reqType.toLowerCase().equals("json")) {
	        JsonNavigator submittedSet = new JsonNavigator();
	        JsonNavigator expectedSet = new JsonNavigator();
	        submittedSet.loadText(postData);
	        expectedSet.loadText(expectedRequest);
	        submittedSet.setXPath("/");
	        expectedSet.setXPath("/");
	        validateJson(submittedSet, expectedSet, isCaseSensitive,
	            ignoreElementOrder);
	      } else if (reqType.toLowerCase().equals("text")) {
	        // Expected lines are joined with CRLF, and both sides are trimmed before the exact
	        // comparison.
	        if (!expectedRequest.trim().equals(postData.trim()))
	        {
	          throw new RsbGeneralException(
	              "The submitted request text does not match the expected request text.");
	        }
	      } else {
	        throw new RsbGeneralException("Unable to validate a request of type " + reqType
	            + ". Only XML, JSON, and TEXT are currently supported.");
	      }
	    }
	    // The response is the selected lines, each followed by CRLF, so lines "a" and "b" give
	    // "a\r\nb\r\n".
	    responseText = expectedResponse;
	    responseBytes = StringUtils.toBytes(expectedResponse);
	    if (callback != null) {
	      // Fire the events.
	      int pos = 0;
	      int start = 0;
	      // The body is delivered to the listener in chunks of at most 1024 bytes: 2500 bytes
	      // arrive as 1024, 1024 and 452, each with direction 1 and a fixed percent value of 10.
	      while (pos < responseBytes.length) {
	        int boundPos = (pos + 1024 < responseBytes.length) ? 1024 : (responseBytes.length - pos);
	        start = pos;
	        pos += boundPos;
	        byte[] chunk = new byte[pos - start];
	        for (int iter = 0; iter < chunk.length; iter++) {
	          chunk[iter] = responseBytes[start + iter];
	        }
	        callback.onTransfer(1, pos - start, 10, chunk);
	      }
	    }
	  }
	  /**
	   * Compares one node of each tree, then recurses into children by position. Names and
	   * prefixes follow the case flag, attribute values are compared exactly, and attributes are
	   * matched by index rather than by name.
	   */
	  private void validateXml(XmlNavigator submittedSet, XmlNavigator expectedSet,
	      boolean isCaseSensitive, boolean ignoreElementOrder)
	      throws RsbException {
	    String path;
	    if ((isCaseSensitive && !expectedSet.getName().equals(submittedSet.getName()))
	        || (!isCaseSensitive && !expectedSet.getName().toLowerCase()
	            .equals(submittedSet.getName().toLowerCase())))
	      throw new RsbGeneralException("Element names do not match. Expected " + expectedSet.getName() + " but found " + submittedSet.getName());

	    if ((isCaseSensitive && !expectedSet.getPrefix().equals(submittedSet.getPrefix()))
	        || (!isCaseSensitive && !expectedSet.getPrefix().toLowerCase()
	            .equals(submittedSet.getPrefix().toLowerCase())))
	      throw new RsbGeneralException("Prefixes do not match. For element " + expectedSet.getName() + " expected prefix " + expectedSet.getPrefix() + " but found " + submittedSet.getPrefix());

	    if (expectedSet.getChildCount() != submittedSet.getChildCount()) {
	      throw new RsbGeneralException("Children count does not match for element " + expectedSet.getName() + ".");
	    }
	    if (expectedSet.getAttributeCount() != submittedSet.getAttributeCount()) {
	      throw new RsbGeneralException("Attribute count does not match for element " + expectedSet.getName() + ".");
	    }
	    for (int index = 0; index < expectedSet.getAttributeCount(); index++)
	    {
	      if ((isCaseSensitive && !expectedSet.getAttributeName(index).equals(submittedSet.getAttributeName(index)))
	          || (!isCaseSensitive && !expectedSet
	              .getAttributeName(index)
	              .toLowerCase().equals(submittedSet.getAttributeName(index).toLowerCase())))
	        throw new RsbGeneralException("Attributes do not match for element " + expectedSet.getName()
	            + ". Expected attribute named " + expectedSet.getAttributeName(index)
	            + " but instead found " + submittedSet.getAttributeName(index) + ".");

	      if ((isCaseSensitive && !expectedSet.getAttributePrefix(index).equals(submittedSet.getAttributePrefix(index)))
	          || (!isCaseSensitive && !expectedSet
	              .getAttributePrefix(index)
	              .toLowerCase().equals(submittedSet.getAttributePrefix(index).toLowerCase())))
	        throw new RsbGeneralException("Attribute prefixes do not match for element "
	            + expectedSet.getName() + " attribute " + expectedSet.getAttributeName(index)
	            + ". Expected prefix " + expectedSet.getAttributePrefix(index)
	            + " but instead found " + submittedSet.getAttributePrefix(index) + ".");

	      if (!expectedSet.getAttributeValue(index).equals(submittedSet.getAttributeValue(index))) {
	        throw new RsbGeneralException("Attribute values do not match for element " + expectedSet.getName() + " attribute " + expectedSet.getAttributeName(index)
	                + ". Expected value " + expectedSet.getAttributeValue(index) + " but instead found " + submittedSet.getAttributeValue(index) + ".");
	      }
	    }
	    // An expected value of "*" matches any value.
	    if (!"*".equals(expectedSet.getValue())
	        && !expectedSet.getValue().equals(submittedSet.getValue())) {
	      throw new RsbGeneralException("Element values do not match. Expected element "
	          + expectedSet.getName() + " to have value " + expectedSet.getValue()
	          + ", but instead found " + submittedSet.getValue() + ".");
	    }
	    for (int index = 0; index < expectedSet.getChildCount(); index++) {
	      // The parent path is saved before moving both cursors to the child and restored
	      // afterwards, so the next iteration starts again from the parent.
	      path = expectedSet.getXPath();
	      expectedSet.setXPath(path + "/[" + (index + 1) + "]");
	      submittedSet.setXPath(path + "/[" + (index + 1) + "]");

	      // With ignoreorder, a child whose name differs is replaced by the first submitted
	      // sibling with the same name, ignoring case. If no sibling matches, submittedSet is left
	      // on the parent, and the recursive call compares the parent against the expected child.
	      if (ignoreElementOrder
	          && !submittedSet.getName().equalsIgnoreCase(expectedSet.getName())) {
	        submittedSet.setXPath(path);
	        for (int index2 = 0; index2 < submittedSet.getChildCount(); index2++) {
	          submittedSet.setXPath(path + "/[" + (index2 + 1) + "]");
	          if (submittedSet.getName().equalsIgnoreCase(
	              expectedSet.getName())) {
	            break;
	          }
	          submittedSet.setXPath(path);
	        }
	      }
	      validateXml(submittedSet, expectedSet, isCaseSensitive,
	          ignoreElementOrder);
	      expectedSet.setXPath(path);
	      submittedSet.setXPath(path);
	    }
	  }
	  /**
	   * Works like validateXml without prefixes or attributes; values must match exactly, with no
	   * wildcard, while names follow the case flag.
	   */
	  private void validateJson(JsonNavigator submittedSet, JsonNavigator expectedSet,
	      boolean isCaseSensitive, boolean ignoreElementOrder)
	      throws RsbException {
	    String path;
	    if ((isCaseSensitive && !expectedSet.getName().equals(submittedSet.getName()))
	        || (!isCaseSensitive && !expectedSet.getName().toLowerCase()
	            .equals(submittedSet.getName().toLowerCase())))
	      throw new RsbGeneralException("Element names do not match. Expected " + expectedSet.getName() + " but found " + submittedSet.getName());

	    if (expectedSet.getChildCount() != submittedSet.getChildCount()) {
	      throw new RsbGeneralException("Children count does not match for element " + expectedSet.getName() + ".");
	    }

	    if (!expectedSet.getValue().equals(submittedSet.getValue())) {
	      throw new RsbGeneralException("Element values do not match. Expected element "
	          + expectedSet.getName() + " to have value " + expectedSet.getValue()
	          + ", but instead found " + submittedSet.getValue() + ".");
	    }
	    for (int index = 0; index < expectedSet.getChildCount(); index++) {
	      path = expectedSet.getXPath();
	      expectedSet.setXPath(path + "/[" + (index + 1) + "]");
	      submittedSet.setXPath(path + "/[" + (index + 1) + "]");

	      if (ignoreElementOrder
	          && !submittedSet.getName().equalsIgnoreCase(expectedSet.getName())) {
	        submittedSet.setXPath(path);
	        for (int index2 = 0; index2 < submittedSet.getChildCount(); index2++) {
	          submittedSet.setXPath(path + "/[" + (index2 + 1) + "]");
	          if (submittedSet.getName().equalsIgnoreCase(
	              expectedSet.getName())) {
	            break;
	          }
	          submittedSet.setXPath(path);
	        }
	      }
	      validateJson(submittedSet, expectedSet, isCaseSensitive,
	          ignoreElementOrder);
	      expectedSet.setXPath(path);
	      submittedSet.setXPath(path);
	    }
	  }

	  /**
	   * Each parameter becomes a Content-Disposition line and a blank line, then the URL-encoded
	   * value, a newline, the boundary line and a newline. With no parameters it returns "" and
	   * creates no boundary.
	   */
	  private String encodeFormData(Hashtable params) throws RsbException {
	    StringBuffer ret = new StringBuffer();
	    for (Enumeration enumer = params.keys(); enumer.hasMoreElements();) {
	      String key = (String) enumer.nextElement();
	      String boundaryText = "Content-Disposition: form-data; name=\"" + key + "\"\n\n";
	      if (StringUtils.isNullOrEmpty(multipartBoundary)) {
	        createBoundary();
	      }
	      ret.append(boundaryText);
	      ret.append(StringUtils.urlEncode((String) params.get(key)));
	      ret.append('\n');
	      ret.append(StringUtils.decode(boundaryBytes, charset));
	      ret.append('\n');
	    }
	    return ret.toString();
	  }
	  private static void closeSession(String key) {
	    // The key is checked again under the lock because another thread may remove it first; that
	    // is why sess can be null below.
	    if(key != null && sessions.containsKey(key)) {
	      PooledSession sess = null;
	      synchronized(sessions) {
	        sess = sessions.get(key);
	        sessions.remove(key);
	      }
	      if(sess != null && sess.connection != null) {
	        try {
	          try {
	            // The transport is marked disconnected but not disposed, and any error from doing
	            // so is ignored.
	            sess.connection.setConnected(false);
	          } catch(Exception ex) {}
	        } finally {

	        }
	      }
	    }
	  }
	  /**
	   * After this the instance counts as private, so a later close disposes its transport instead
	   * of only detaching the listener.
	   */
	  private void releaseSession() {
	    closeSession(poolKey);
	    poolKey = null;
	    pooled = false;
	    pooledSession = null;
	  }
	  /**
	   * Keys are appended as they are and values are URL-encoded, joined with "&"; {a=1, b=x}
	   * gives "a=1&b=x" or "b=x&a=1" depending on the Hashtable's order, and an empty table gives
	   * "".
	   */
	  private static String toQueryString(Hashtable params) {
	    StringBuffer ret   = new StringBuffer();
	    for(Enumeration enumer = params.keys(); enumer.hasMoreElements();) {
	      String key = (String)enumer.nextElement();
	      if(ret.length() > 0) {
	        ret.append("&");
	      }
	      ret.append(key);
	      ret.append("=");
	      ret.append(StringUtils.urlEncode((String)params.get(key)));
	    }
	    return ret.toString();
	  }

	  /**
	   * Returns a new array with as much of src as fits; growing pads with zeros and shrinking
	   * truncates, so [1,2] resized to 4 gives [1,2,0,0].
	   */
	  private static byte[] resizeArray(byte[] src, int size) {
	    byte[] retval = new byte[size];
	    int retvlen = (size < src.length ? size : src.length);
	    for (int iter = 0; iter < retvlen; iter++) {
	      retval[iter] = src[iter];
	    }
	    return retval;
	  }

	  /**
	   * Copies only as many bytes as fit after start: with a destination of length 5, start 3 and
	   * a 4-byte source, two bytes are copied and no exception is thrown.
	   */
	  private static void copyInto(byte[] src, byte[] dest, int start) {
	    int size = dest.length - start;
	    int retvlen = (size < src.length ? size : src.length);
	    for (int iter = 0; iter < retvlen; iter++) {
	      dest[start + iter] = src[iter];
	    }
	  }

	  /**
	   * A listener that forwards all its events to another listener.
	   */
	  class CallbackForwarder implements HttpEventListener {

	    /**
	     * The instance whose fields the events update; set once by the constructor.
	     */
	    private HttpConnection owner = null;

	    public CallbackForwarder(HttpConnection owner) {
	      this.owner = owner;
	    }

	    /**
	     * The status code and description are stored as the status code and status text.
	     */
	    public void onConnected(int statusCode, String description) {
	      // The user listener runs before the fields are updated, so inside that callback
	      // getStatusCode still returns the previous value.
	      if(owner.callback != null) {
	        owner.callback.onConnected(statusCode, description);
	      }
	      owner.statusCode = statusCode;
	      owner.statusText = description;
	      touchSession();
	    }

	    public void onConnectionStatus(String event, int statusCode, String description) {
	      if(owner.callback != null) {
	        owner.callback.onConnectionStatus(event, statusCode, description);
	      }
	      touchSession();
	    }

	    public void onDisconnected(int statusCode, String description) {
	      if(owner.callback != null) {
	        owner.callback.onDisconnected(statusCode, description);
	      }
	      // A disconnect removes this instance's key from the pool, so the next instance with the
	      // same key builds a new transport.
	      owner.releaseSession();
	    }

	    public void onEndTransfer(int direction) {
	      if(owner.callback != null) {
	        owner.callback.onEndTransfer(direction);
	      }
	      touchSession();
	    }

	    public void onError(int errorCode, String description) {
	      if(owner.callback != null) {
	        owner.callback.onError(errorCode, description);
	      }
	      // Unless StringUtils.preserveStatusOnError() is true, the error code and text replace
	      // the HTTP status, and getStatusCode then returns the error code.
	      if(!StringUtils.preserveStatusOnError()) {
	        owner.statusCode = errorCode;
	        owner.statusText = description;
	      }
	      touchSession();
	    }

	    public void onHeader(String field, String value) {
	      if(owner.callback != null) {
	        owner.callback.onHeader(field, value);
	      }
	      touchSession();
	    }

	    public void onRedirect(String location, boolean[] accept) {
	      if(owner.callback != null) {
	        owner.callback.onRedirect(location, accept);
	      }
	      // When followsRedirects holds, the redirect is accepted, and headers and cookies
	      // gathered for the previous hop are discarded.
	      if(owner.followsRedirects()) {
	        // accept is a one-element out parameter; when redirects are not followed, whatever the
	        // user listener put there is left as it is.
	        accept[0] = true;
	        owner.responseHeaders.clear();
	        owner.cookies.clear();
	      }
	      touchSession();
	    }

	    public void onSetCookie(String name, String value, String expireDate,
	        String domain, String path, boolean secure) {
	      if(owner.callback != null) {
	        owner.callback.onSetCookie(name, value, expireDate, domain, path, secure);
	      }

	      // Cookie attributes are added to the value in order, so value abc with path / and secure
	      // becomes "abc; path=/; secure".
	      String cookieval = value;
	      if(!StringUtils.isNullOrEmpty(expireDate)) {
	        cookieval += "; expires=" + expireDate;
	      }
	      if(!StringUtils.isNullOrEmpty(domain)) {
	        cookieval += "; domain=" + domain;
	      }
	      if(!StringUtils.isNullOrEmpty(path)) {
	        cookieval += "; path=" + path;
	      }
	      if(secure) {
	        cookieval += "; secure";
	      }
	      // The first cookie with a name is stored as a String; a second one with that name turns
	      // the entry into a Vector holding both, and later ones are appended to it.
	      if(owner.cookies.containsKey(name)) {
	        if(owner.cookies.get(name) instanceof Vector) {
	          ((Vector)owner.cookies.get(name)).add(cookieval);
	        } else {
	          Vector val = new Vector();
	          val.add(owner.cookies.get(name));
	          val.add(cookieval);
	          owner.cookies.remove(name);
	          owner.cookies.put(name, val);
	        }
	      } else {
	        owner.cookies.put(name, cookieval);
	      }
	      touchSession();
	    }

	    public void onStatus(String version, int statusCode, String statusText) {
	      if(owner.callback != null) {
	        owner.callback.onStatus(version, statusCode, statusText);
	      }
	      // The version stored here is what getStatusLine puts after "HTTP/".
	      owner.httpVersion = version;
	      owner.statusCode = statusCode;
	      owner.statusText = statusText;
	      touchSession();
	    }

	    public void onStartTransfer(int direction) {
	      if(owner.callback != null) {
	        owner.callback.onStartTransfer(direction);
	      }
	      touchSession();
	    }

	    public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
	      if(owner.callback != null) {
	        owner.callback.onTransfer(direction, bytesTransferred, percentDone, text);
	      }
	      touchSession();
	    }
	    public void onMessage(String message) {
	        if (owner.callback != null) {
	          owner.callback.onMessage(message);
	        }
	        touchSession();
	      }
	    
	    public void onSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] cancel) {
	      try {
	        // The validator decides first, and any Throwable from it cancels the connection. The
	        // user listener then sees that decision and can change cancel[0], and the certificate
	        // fields are stored whether or not the connection is cancelled.
	        cancel[0] = SslCertValidator.validate(owner.sslCertificate, owner.logFile, certEncoded, cancel[0]);
	      } catch(Throwable e) {
	        cancel[0] = true;
	      }

	      if(owner.callback != null) {
	        owner.callback.onSslServerAuthentication(certEncoded, certSubject, certIssuer, status, cancel);
	      }
	      owner.serverCertEncoded = certEncoded;
	      owner.serverCertIssuer = certIssuer;
	      owner.serverCertSubject = certSubject;
	      touchSession();
	    }

	    /**
	     * Only pooled instances have a session to renew, so events on a private transport change
	     * no timer.
	     */
	    private void touchSession() {
	      if(owner.pooledSession != null) {
	        owner.pooledSession.touch();
	      }
	    }

	  }

	  /**
	   * Holds a pooled transport with the time it was last used, which closeSessions checks to
	   * find idle entries.
	   */
	  class PooledSession {

	    /**
	     * Idle limit in whole minutes, the same for every session.
	     */
	    private long timeoutMinutes = 20;
	    private Date lastUsed;
	    /**
	     * Read directly by constructors and closeSession to reach the shared transport.
	     */
	    public HttpTransport connection = null;

	    public PooledSession(HttpTransport conn) {
	      this.connection = conn;
	      touch();
	    }

	    public boolean isExpired() {
	      long current = new Date().getTime();
	      // Integer division drops partial minutes, and expiry needs more than 20, so 20 minutes
	      // 59 seconds is not expired and 21 minutes is.
	      long minutes = (current - lastUsed.getTime())/1000/60;
	      if(minutes > timeoutMinutes) {
	        return true;
	      } else {
	        return false;
	      }
	    }

	    public void touch() {
	      // Called by the constructor, by pool reuse and by every forwarded event, so any
	      // transport activity keeps the entry alive.
	      lastUsed = new Date();
	    }

	  }

	}
