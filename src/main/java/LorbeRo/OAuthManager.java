package LorbeRo;

/** Keeps the connection's OAuth access token current. */
public class OAuthManager {
	final ODataConnection connection;

	public OAuthManager(ODataConnection connection) {
		this.connection = connection;
	}

	/** InitiateOAuth=REFRESH with a refresh token but no access token yet. */
	public boolean needsRefresh() {
		return "REFRESH".equalsIgnoreCase(connection.getProperty("initiateoauth"))
			&& StringUtils.isEmpty(connection.getProperty("oauthaccesstoken"))
			&& !StringUtils.isEmpty(connection.getProperty("oauthrefreshtoken"));
	}

	public void refreshToken() throws RsbException {
		throw new ConnectionException("OAuth", "OAuth token refresh is not available yet.");
	}
}
