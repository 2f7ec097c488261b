/*
 * Builds request parameters from the "_connection" item that the language service holds. configure
 * copies the whole item, then sets or renames selected keys such as dataformat to format and the
 * OAuth settings to token, client_id and the like. For SharePoint Online it turns the auth scheme
 * off and adds a cookie header instead. getAuthCookie, getCookieStatus and getCookieExpiry keep
 * that cookie cached in the connection item together with an expiry counted in minutes. log writes
 * only when a log file and a verbosity are both configured.
 */
package LorbeRo;

public class ConnectionConfigurator
{
	// Copies the connection settings into the request parameters.
	public static void configure(CallHandler ctx, Item params) throws ConnectionException
	{
		LanguageService languageService = (LanguageService)ctx.getService("language.service");
		Item connection = languageService.getItem("_connection");
		StringUtil.copyParams(params, connection);

		// These default to empty, and getAuthCookie rejects an empty user or password, so
		// SharePoint needs both in the connection.
		String user = "";
		String password = "";
		String url = "";
		String customHeaders = "";
		boolean isSharePoint = false;

		// url is taken only when params has none. The connection's lowercased url is kept for the
		// SharePoint cookie request either way.
		if (!StringUtil.isEmpty(connection.get("url")) ) {
			if (StringUtil.isEmpty(params.get("url"))) {
				params.set("url", connection.get("url"));
				params.set("baseurl", connection.get("url"));
			}
			url = connection.get("url").toLowerCase();
		}

		if (!StringUtil.isEmpty(connection.get("password"))) {
			password = connection.get("password");
			params.set("password", connection.get("password"));
		}
		if (!StringUtil.isEmpty(connection.get("user"))) {
			user = connection.get("user");
			params.set("user", user);
		}

		if (!StringUtil.isEmpty(connection.get("authscheme"))) {
			// The match ignores case. Authentication then goes through the Cookie header appended
			// at the end of configure, so the scheme sent is NONE.
			if (connection.get("authscheme").equalsIgnoreCase("SHAREPOINTONLINE"))
			{
				params.set("authscheme", "NONE");
				isSharePoint = true;
			}
			else
			{
				params.set("authscheme", connection.get("authscheme")); }
		}
		if (!StringUtil.isEmpty(connection.get("useidurl"))) {
			// useprimarykeys is the inverse of useidurl: useidurl "true" gives "false".
			params.set("useprimarykeys", "" + !StringUtil.toBoolean(connection.get("useidurl"), false));
		}

		if (!StringUtil.isEmpty(connection.get("kerberosspn"))) {
			params.set("kerberosspn", connection.get("kerberosspn"));
		}

		if (!StringUtil.isEmpty(connection.get("charset"))) {
			params.set("charset", connection.get("charset"));
		}

		if (!StringUtil.isEmpty(connection.get("dataformat"))) {
			params.set("format", connection.get("dataformat"));
		}

		// An empty or AUTO (any case) version falls back to the detected version persisted
		// earlier, and otherwise to 3.0. An explicit version is also written to params as the
		// detected version.
		if (StringUtil.isEmpty(connection.get("odataversion")) || connection.get("odataversion").toUpperCase().equals("AUTO"))
		{
			if (!StringUtil.isEmpty(connection.get("_persist_detectedodataversion"))) {
				ConnectionConfigurator.log(8, "ODataVersion copied from the in memory persistent storage: " + connection.get("_persist_detectedodataversion"), ctx);
				params.set("odataversion", connection.get("_persist_detectedodataversion"));
			}
			else {
				ConnectionConfigurator.log(8, "ODataVersion not detected, defauling to 3.0", ctx);
				params.set("odataversion", "3.0");
			}
		}
		else
		{
			ConnectionConfigurator.log(8, "ODataVersion read from the connection string: " + connection.get("odataversion"), ctx);
			params.set("odataversion", connection.get("odataversion"));
			params.set("_persist_detectedodataversion", connection.get("odataversion")); 
		}

		if (!StringUtil.isEmpty(connection.get("OAuthAccessToken"))) {
			params.set("token", connection.get("OAuthAccessToken"));	
		}

		if (!StringUtil.isEmpty(connection.get("OAuthAccessTokenSecret"))) {
			params.set("token_secret", connection.get("OAuthAccessTokenSecret"));	
		}
		
		if (!StringUtil.isEmpty(connection.get("OAuthClientID"))) {
			params.set("client_id", connection.get("OAuthClientID"));	
		}
		
		if (!StringUtil.isEmpty(connection.get("OAuthClientSecret"))) {
			params.set("client_secret", connection.get("OAuthClientSecret"));	
		}

		if (!StringUtil.isEmpty(connection.get("OAuthVersion"))) {
			params.set("version", connection.get("OAuthVersion"));	
		}
		
		if (!StringUtil.isEmpty(connection.get("OAuthAuthorizationUrl"))) {
			params.set("authorize_url", connection.get("OAuthAuthorizationUrl"));	
		}
		
		if (!StringUtil.isEmpty(connection.get("OAuthAccessTokenUrl"))) {
			params.set("access_token_url", connection.get("OAuthAccessTokenUrl"));	
		}
		
		if (!StringUtil.isEmpty(connection.get("OAuthRequestTokenUrl"))) {
			params.set("request_token_url", connection.get("OAuthRequestTokenUrl"));	
		}
		
		if (!StringUtil.isEmpty(connection.get("OAuthParams"))) {
			// Each comma-separated entry becomes a "param:"-prefixed parameter. For example
			// "scope=read,state=x" sets param:scope=read and param:state=x.
			String[] oauthParams = StringUtil.split(connection.get("OAuthParams"), ",");
			for (int i = 0; i < oauthParams.length; i++)
			{
				// An entry without '=', or one ending in '=', aborts configure. The name ends at
				// the first '=', so "a=b=c" gives name a and value b=c.
				if ((oauthParams[i].indexOf("=") == -1) || (oauthParams[i].indexOf("=") == oauthParams[i].length()-1))
				{
					throw ErrorMessages.createException("Connection", "Invalid parameter. Use the syntax paramname=value.", new Object[0]);
				}
				String name = oauthParams[i].substring(0, oauthParams[i].indexOf("="));
				String value = oauthParams[i].substring(oauthParams[i].indexOf("=") + 1, oauthParams[i].length());
				params.set("param:" + name, value);
			}
		}
		
		if (!StringUtil.isEmpty(connection.get("OAuthCallbackURL"))) {
			params.set("callback_url", connection.get("OAuthCallbackURL"));	
		}
		
		if (!StringUtil.isEmpty(connection.get("recordtofile"))) 
		{
			params.set("recordtofile", connection.get("recordtofile"));	
		}

		if (!StringUtil.isEmpty(connection.get("sortcolumns"))) 
		{
			params.set("sortcolumns", connection.get("sortcolumns"));	
		}

		if (!StringUtil.isEmpty(connection.get("UseEtags")))
		{
			params.set("useetags", connection.get("useetags"));	
		}

		if (!StringUtil.isEmpty(connection.get("CustomUrlParams"))) 
		{
			params.set("customurlparams", connection.get("CustomUrlParams"));
		}

		if (!StringUtil.isEmpty(connection.get("CustomHeaders")))			
			params.set("customheaders", connection.get("CustomHeaders"));
		if (!StringUtil.isEmpty(connection.get("ContentType")))
			params.set("contenttype", connection.get("ContentType"));
		// The SAP token and cookie come before any CustomHeaders and are joined by CRLF. This
		// replaces the customheaders value set just above.
		if (!StringUtil.isEmpty(connection.get("_sapcsrftoken")) || !StringUtil.isEmpty(connection.get("_sapcookie")))
		{
			if (!StringUtil.isEmpty(connection.get("CustomHeaders")))
				customHeaders = connection.get("_sapcsrftoken") + "\r\n" + connection.get("_sapcookie") + "\r\n" + connection.get("CustomHeaders");
			else
				customHeaders = connection.get("_sapcsrftoken") + "\r\n" + connection.get("_sapcookie");

			params.set("customheaders", customHeaders);
		}
		if (!StringUtil.isEmpty(connection.get("collectionformat")))
		{
			params.set("collectionformat", connection.get("collectionformat"));
		}
		
		if (!StringUtil.isEmpty(connection.get("httptestfile")))
		{
			params.set("__httptestfile", connection.get("httptestfile"));
		}

		// The cookie is added last, after the headers above. Because customHeaders holds only the
		// SAP-built block, without SAP values the cookie header replaces any customheaders taken
		// from CustomHeaders.
		if (isSharePoint)
		{
			String sharePointCookie = getAuthCookie(user, password, url, connection, params);

			if (StringUtil.isEmpty(customHeaders))
			{
				params.set("customheaders", "Cookie: " + sharePointCookie);
			}
			else
			{
				params.set("customheaders", customHeaders + "\r\nCookie: " + sharePointCookie);
			}
		}
	}

	/**
	 * Returns silently unless both logfile and verbosity are set. A message is written when
	 * verbosity (1 if unparsable) is at least level, so configure's level-8 messages need
	 * verbosity 8 or more. It is logged at the verbosity value.
	 */
	protected static void log(int level, String message, CallHandler ctx) throws ConnectionException
	{
		if (StringUtil.isEmpty(ctx.getProperty("logfile")) || StringUtil.isEmpty(ctx.getProperty("verbosity")))
			return ;

		// log the message if it is at the current verbosity setting.
		if (StringUtil.toInt(ctx.getProperty("verbosity"), 1) >= level)
		{
			Logger2.get(ctx.getProperty("logfile")).log(StringUtil.toInt(ctx.getProperty("verbosity"), 1), message);
		}
	}

	public static String getConnectionObject(CallHandler ctx) throws ConnectionException
	{
		LanguageService languageService = (LanguageService)ctx.getService("language.service");
		Item connection = languageService.getItem("_connection");
		return connection.get("connectionobject");			
	}

	/**
	 * The user and password check comes first, even when an explicit AuthCookie is supplied. After
	 * that the order is: explicit AuthCookie, then a cached cookie still marked "new", then a
	 * fresh fetch. Only a non-empty fetched cookie is cached, together with its new expiry.
	 */
	public static String getAuthCookie(String username, String password, String siteUrl, Item connection, Item params) throws ConnectionException
	{
		if (StringUtil.isEmpty(username) || StringUtil.isEmpty(password))
			throw new ConnectionException("500", "A user and password must be specified to use SharePoint Online Authentication.");

		String authCookie = "";
		if (!StringUtil.isEmpty(connection.get("AuthCookie")))
		{
			authCookie = connection.get("AuthCookie");
		}
		else
		{
			if (getCookieStatus(connection).equals("old"))
			{
				authCookie = SharePointCookieFetcher.fetchCookie(siteUrl, username, password, params);
				if (!StringUtil.isEmpty(authCookie))
				{
					connection.set("_persist_expires", getCookieExpiry(connection) + "");
					connection.set("_persist_cookie", authCookie);
				} 
			}
			else
				authCookie = connection.get("_persist_cookie");
		}

		return authCookie;
	}

	/**
	 * Returns minutes since the epoch plus a duration of 1440 minutes by default, or
	 * spcookieexpiresin when it parses. For example, now = 28,000,000 gives 28,001,440.
	 */
	public static long getCookieExpiry(Item connection) throws ConnectionException
	{
		int inDuration = 1440;

		if (!StringUtil.isEmpty(connection.get("spcookieexpiresin")))
			inDuration = StringUtil.toInt(connection.get("spcookieexpiresin"), inDuration);

		long expiryTime = (new java.util.Date()).getTime() / 1000 / 60;
		expiryTime += inDuration;

		return expiryTime;
	}

	/**
	 * "new" only when both persisted values exist and more than 30 minutes remain. With expiry
	 * 28,001,440 and now 28,001,420, only 20 minutes remain, so the result is "old" and
	 * getAuthCookie fetches again. A non-numeric stored expiry makes Long.parseLong throw.
	 */
	public static String getCookieStatus(Item connection) throws ConnectionException
	{
		String status = "old";
		if (!StringUtil.isEmpty(connection.get("_persist_expires")) && !StringUtil.isEmpty(connection.get("_persist_cookie")))
		{
			long expiryTime = Long.parseLong(connection.get("_persist_expires"));

			long currentTime = (new java.util.Date()).getTime() / 1000 / 60;

			if (expiryTime - currentTime > 30)
				status = "new";
			else
				status = "old";
		}
		return status;
	}
}
