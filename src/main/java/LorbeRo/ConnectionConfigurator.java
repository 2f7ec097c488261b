package LorbeRo;

public class ConnectionConfigurator
{
	// Copies the connection settings into the request parameters.
	public static void configure(CallHandler ctx, Item params) throws ConnectionException
	{
		LanguageService languageService = (LanguageService)ctx.getService("language.service");
		Item tempParams = languageService.getItem("_connection");
		StringUtil.copyParams(params, tempParams);

		String user = "";
		String password = "";
		String url = "";
		String customHeaders = "";
		boolean isSharePoint = false;

		// url is taken only when params has none. The connection's lowercased url is kept for the
		// SharePoint cookie request either way.
		if (!StringUtil.isEmpty(tempParams.get("url")) ) {
			if (StringUtil.isEmpty(params.get("url"))) {
				params.set("url", tempParams.get("url"));
				params.set("baseurl", tempParams.get("url"));
			}
			url = tempParams.get("url").toLowerCase();
		}

		if (!StringUtil.isEmpty(tempParams.get("password"))) {
			password = tempParams.get("password");
			params.set("password", tempParams.get("password"));
		}
		if (!StringUtil.isEmpty(tempParams.get("user"))) {
			user = tempParams.get("user");
			params.set("user", user);
		}

		if (!StringUtil.isEmpty(tempParams.get("authscheme"))) {
			// SharePoint Online sends no auth scheme; a Cookie header is added at the end instead.
			if (tempParams.get("authscheme").equalsIgnoreCase("SHAREPOINTONLINE"))
			{
				params.set("authscheme", "NONE");
				isSharePoint = true;
			}
			else
			{
				params.set("authscheme", tempParams.get("authscheme")); }
		}
		if (!StringUtil.isEmpty(tempParams.get("useidurl"))) {
			// useidurl is inverted: true gives useprimarykeys=false.
			params.set("useprimarykeys", "" + !StringUtil.toBoolean(tempParams.get("useidurl"), false));
		}

		if (!StringUtil.isEmpty(tempParams.get("kerberosspn"))) {
			params.set("kerberosspn", tempParams.get("kerberosspn"));
		}

		if (!StringUtil.isEmpty(tempParams.get("charset"))) {
			params.set("charset", tempParams.get("charset"));
		}

		if (!StringUtil.isEmpty(tempParams.get("dataformat"))) {
			params.set("format", tempParams.get("dataformat"));
		}

		// An empty or AUTO version uses the one persisted from earlier detection, else 3.0. An
		// explicit version is also persisted so later connections reuse it.
		if (StringUtil.isEmpty(tempParams.get("odataversion")) || tempParams.get("odataversion").toUpperCase().equals("AUTO"))
		{
			if (!StringUtil.isEmpty(tempParams.get("_persist_detectedodataversion"))) {
				ConnectionConfigurator.log(8, "ODataVersion copied from the in memory persistent storage: " + tempParams.get("_persist_detectedodataversion"), ctx);
				params.set("odataversion", tempParams.get("_persist_detectedodataversion"));
			}
			else {
				ConnectionConfigurator.log(8, "ODataVersion not detected, defauling to 3.0", ctx);
				params.set("odataversion", "3.0");
			}
		}
		else
		{
			ConnectionConfigurator.log(8, "ODataVersion read from the connection string: " + tempParams.get("odataversion"), ctx);
			params.set("odataversion", tempParams.get("odataversion"));
			params.set("_persist_detectedodataversion", tempParams.get("odataversion")); 
		}

		if (!StringUtil.isEmpty(tempParams.get("OAuthAccessToken"))) {
			params.set("token", tempParams.get("OAuthAccessToken"));	
		}

		if (!StringUtil.isEmpty(tempParams.get("OAuthAccessTokenSecret"))) {
			params.set("token_secret", tempParams.get("OAuthAccessTokenSecret"));	
		}
		
		if (!StringUtil.isEmpty(tempParams.get("OAuthClientID"))) {
			params.set("client_id", tempParams.get("OAuthClientID"));	
		}
		
		if (!StringUtil.isEmpty(tempParams.get("OAuthClientSecret"))) {
			params.set("client_secret", tempParams.get("OAuthClientSecret"));	
		}

		if (!StringUtil.isEmpty(tempParams.get("OAuthVersion"))) {
			params.set("version", tempParams.get("OAuthVersion"));	
		}
		
		if (!StringUtil.isEmpty(tempParams.get("OAuthAuthorizationUrl"))) {
			params.set("authorize_url", tempParams.get("OAuthAuthorizationUrl"));	
		}
		
		if (!StringUtil.isEmpty(tempParams.get("OAuthAccessTokenUrl"))) {
			params.set("access_token_url", tempParams.get("OAuthAccessTokenUrl"));	
		}
		
		if (!StringUtil.isEmpty(tempParams.get("OAuthRequestTokenUrl"))) {
			params.set("request_token_url", tempParams.get("OAuthRequestTokenUrl"));	
		}
		
		if (!StringUtil.isEmpty(tempParams.get("OAuthParams"))) {
			String[] oauthParams = StringUtil.split(tempParams.get("OAuthParams"), ",");
			for (int i = 0; i < oauthParams.length; i++)
			{
				// Each comma-separated entry needs a '=' that is not its last character. It splits
				// at the first '=', so "a=b=c" sets param:a to "b=c".
				if ((oauthParams[i].indexOf("=") == -1) || (oauthParams[i].indexOf("=") == oauthParams[i].length()-1))
				{
					throw ErrorMessages.createException("Connection", "Invalid parameter. Use the syntax paramname=value.", new Object[0]);
				}
				String name = oauthParams[i].substring(0, oauthParams[i].indexOf("="));
				String value = oauthParams[i].substring(oauthParams[i].indexOf("=") + 1, oauthParams[i].length());
				params.set("param:" + name, value);
			}
		}
		
		if (!StringUtil.isEmpty(tempParams.get("OAuthCallbackURL"))) {
			params.set("callback_url", tempParams.get("OAuthCallbackURL"));	
		}
		
		if (!StringUtil.isEmpty(tempParams.get("recordtofile"))) 
		{
			params.set("recordtofile", tempParams.get("recordtofile"));	
		}

		if (!StringUtil.isEmpty(tempParams.get("sortcolumns"))) 
		{
			params.set("sortcolumns", tempParams.get("sortcolumns"));	
		}

		if (!StringUtil.isEmpty(tempParams.get("UseEtags")))
		{
			params.set("useetags", tempParams.get("useetags"));	
		}

		if (!StringUtil.isEmpty(tempParams.get("CustomUrlParams"))) 
		{
			params.set("customurlparams", tempParams.get("CustomUrlParams"));
		}

		if (!StringUtil.isEmpty(tempParams.get("CustomHeaders")))			
			params.set("customheaders", tempParams.get("CustomHeaders"));
		if (!StringUtil.isEmpty(tempParams.get("ContentType")))
			params.set("contenttype", tempParams.get("ContentType"));
		// The SAP token and cookie lines go first, joined by CRLF, followed by any CustomHeaders.
		// The result replaces the customheaders value set above.
		if (!StringUtil.isEmpty(tempParams.get("_sapcsrftoken")) || !StringUtil.isEmpty(tempParams.get("_sapcookie")))
		{
			if (!StringUtil.isEmpty(tempParams.get("CustomHeaders")))
				customHeaders = tempParams.get("_sapcsrftoken") + "\r\n" + tempParams.get("_sapcookie") + "\r\n" + tempParams.get("CustomHeaders");
			else
				customHeaders = tempParams.get("_sapcsrftoken") + "\r\n" + tempParams.get("_sapcookie");

			params.set("customheaders", customHeaders);
		}
		if (!StringUtil.isEmpty(tempParams.get("collectionformat")))
		{
			params.set("collectionformat", tempParams.get("collectionformat"));
		}
		
		if (!StringUtil.isEmpty(tempParams.get("httptestfile")))
		{
			params.set("__httptestfile", tempParams.get("httptestfile"));
		}

		if (isSharePoint)
		{
			String sharePointCookie = getAuthCookie(user, password, url, tempParams, params);

			// customHeaders is set only by the SAP branch; without it, customheaders becomes the
			// Cookie line alone.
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

	protected static void log(int level, String message, CallHandler ctx) throws ConnectionException
	{
		// Nothing is logged unless both logfile and verbosity are set. A message is written when
		// verbosity, defaulting to 1, is at least its level; the version messages use level 8.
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
		Item tempParams = languageService.getItem("_connection");
		return tempParams.get("connectionobject");			
	}

	public static String getAuthCookie(String username, String password, String siteUrl, Item tempParams, Item params) throws ConnectionException
	{
		if (StringUtil.isEmpty(username) || StringUtil.isEmpty(password))
			throw new ConnectionException("500", "A user and password must be specified to use SharePoint Online Authentication.");

		String authCookie = "";
		// An explicit AuthCookie wins. Otherwise the persisted cookie is reused until
		// getCookieStatus reports old; then a new one is fetched and persisted with its expiry. An
		// empty fetch persists nothing and returns empty.
		if (!StringUtil.isEmpty(tempParams.get("AuthCookie")))
		{
			authCookie = tempParams.get("AuthCookie");
		}
		else
		{
			if (getCookieStatus(tempParams).equals("old"))
			{
				authCookie = SharePointCookieFetcher.fetchCookie(siteUrl, username, password, params);
				if (!StringUtil.isEmpty(authCookie))
				{
					tempParams.set("_persist_expires", getCookieExpiry(tempParams) + "");
					tempParams.set("_persist_cookie", authCookie);
				} 
			}
			else
				authCookie = tempParams.get("_persist_cookie");
		}

		return authCookie;
	}

	public static long getCookieExpiry(Item tempParams) throws ConnectionException
	{
		int inDuration = 1440;

		if (!StringUtil.isEmpty(tempParams.get("spcookieexpiresin")))
			inDuration = StringUtil.toInt(tempParams.get("spcookieexpiresin"), inDuration);

		// The expiry is minutes since the epoch plus the lifetime, which defaults to 1440 minutes.
		// At 29,000,000 minutes now, the expiry is 29,001,440.
		long expiryTime = (new java.util.Date()).getTime() / 1000 / 60;
		expiryTime += inDuration;

		return expiryTime;
	}

	public static String getCookieStatus(Item tempParams) throws ConnectionException
	{
		String status = "old";
		// Gives "new" only when a persisted expiry and cookie both exist and the expiry is more
		// than 30 minutes away; exactly 30 minutes left counts as old. A non-numeric expiry makes
		// Long.parseLong throw NumberFormatException.
		if (!StringUtil.isEmpty(tempParams.get("_persist_expires")) && !StringUtil.isEmpty(tempParams.get("_persist_cookie")))
		{
			long expiryTime = Long.parseLong(tempParams.get("_persist_expires"));

			long currentTime = (new java.util.Date()).getTime() / 1000 / 60;

			if (expiryTime - currentTime > 30)
				status = "new";
			else
				status = "old";
		}
		return status;
	}
}
