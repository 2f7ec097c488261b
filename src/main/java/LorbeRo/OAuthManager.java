package LorbeRo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.File;
import java.util.Properties;

/**
 * Keeps the connection's OAuth access token current. With InitiateOAuth on, the token comes from
 * the OAuthSettingsLocation file while it has not expired, else from the token endpoint (the
 * file's refresh token, or the client's own credentials), and is saved back to the file. The
 * session's _connection carries it to the operations, which send it as a bearer token.
 */
public class OAuthManager {
	final ODataConnection connection;

	public OAuthManager(ODataConnection connection) {
		this.connection = connection;
	}

	/** InitiateOAuth is on and the session holds no access token yet. */
	public boolean needsRefresh() {
		String initiate = connection.getProperty("initiateoauth");
		return !StringUtils.isEmpty(initiate) && !initiate.equalsIgnoreCase("false") && !initiate.equalsIgnoreCase("off")
			&& (connection.session == null || StringUtils.isEmpty(connection.session.getItem().getValue("OAuthAccessToken")));
	}

	public void refreshToken() throws Exception {
		Properties saved = new Properties();
		String location = connection.getProperty("oauthsettingslocation");
		File file = StringUtils.isEmpty(location) ? null : new File(location);
		if (file != null && file.isFile()) {
			try (FileInputStream in = new FileInputStream(file)) {
				saved.load(in);
			}
		}
		Item conn = connection.session.getItem();
		long now = System.currentTimeMillis() / 1000;
		if (!StringUtils.isEmpty(saved.getProperty("OAuthAccessToken")) && Long.parseLong(saved.getProperty("OAuthExpiresAt", "0")) > now) {
			conn.setValue("OAuthAccessToken", saved.getProperty("OAuthAccessToken"));
			return;
		}
		// the token step reads the service and the client from _connection, which sys_connect may not have filled yet
		for (String name : new String[] {"url", "OAuthClientId", "OAuthClientSecret", "OAuthAccessTokenUrl"}) {
			conn.setValue(name, connection.getProperty(name.toLowerCase()));
		}
		Item input = new RowWrapper(new ItemData());
		input.setValue("refresh_token", saved.getProperty("OAuthRefreshToken", ""));
		Item[] out = ((CallHandlerImpl) connection.session.getCallHandler()).callOperation(new OAuthAccessTokenStep(), input);
		conn.setValue("OAuthAccessToken", out[0].getValue("token"));
		if (file != null) {
			saved.setProperty("OAuthAccessToken", out[0].getValue("token"));
			saved.setProperty("OAuthRefreshToken", StringUtils.isEmpty(out[0].getValue("refresh_token")) ? "" : out[0].getValue("refresh_token"));
			saved.setProperty("OAuthExpiresAt", String.valueOf(now + StringUtils.parseInt(out[0].getValue("expires_in"), 0)));
			try (FileOutputStream o = new FileOutputStream(file)) {
				saved.store(o, null);
			}
		}
	}
}
