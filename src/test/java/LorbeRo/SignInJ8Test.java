/*
 * Signs in through DriverManager against locally started services, each needing a different
 * scheme: Basic user and password, Digest, a SharePoint sign-in service in front of an OData site,
 * and an OAuth token endpoint. The start method launches every stub and builds one URL per scheme,
 * each with its own Location directory. It also sets the system property that points SharePoint
 * token requests at the local sign-in stub. Several URLs end in an empty Password= or lack
 * credentials, so a test appends what it wants. The OAuth tests share the token endpoint's
 * collection of issued tokens and the settings files it writes under the temporary directory.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import stubs.ODataStub;
import stubs.SharePointSignInStub;
import stubs.TokenEndpointStub;

/** Job J8: signing in through DriverManager, with a user and password or an OAuth token. */
class SignInJ8Test {
	@TempDir static Path dir;
	static ODataStub basic, digest, oauth;
	static TokenEndpointStub tokens = new TokenEndpointStub();
	static SharePointSignInStub sharePoint = new SharePointSignInStub();
	static String basicUrl, digestUrl, oauthUrl, sharePointUrl;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		basic = new ODataStub(0, "u", "p");
		basicUrl = "jdbc:odata:Url=http://127.0.0.1:" + basic.start(0) + "/;Location=" + dir.resolve("loc");
		digest = new ODataStub(0, "u", "p");
		// Switches this stub to Digest, which is matched by AuthScheme=DIGEST in its URL.
		digest.digest = true;
		digestUrl = "jdbc:odata:Url=http://127.0.0.1:" + digest.start(0) + "/;Location=" + dir.resolve("loc3") + ";AuthScheme=DIGEST;User=u;Password=";
		// The site itself is given no user or password; it is reached through the SharePoint
		// stub's port, which is returned below.
		sharePoint.site = new ODataStub(0, null, null);
		int port = sharePoint.start(0, "user@example.com", "pw");
		// Must be set before any SharePoint connection, so that sign-in requests go to the local
		// stub.
		System.setProperty("odata.sharePointTokenService", "http://127.0.0.1:" + port + "/extSTS.srf");
		sharePointUrl = "jdbc:odata:Url=http://127.0.0.1:" + port + "/;Location=" + dir.resolve("loc4") + ";AuthScheme=SharePointOnline;User=user@example.com;Password=";
		oauth = new ODataStub(0, null, null);
		// Assigns the same collection, so the service accepts exactly the access tokens the
		// endpoint has issued so far.
		oauth.bearerTokens = tokens.accessTokens;
		// GETANDREFRESH together with OAuthSettingsLocation makes the driver fetch a token, keep
		// it in oauth.txt and refresh it from there.
		oauthUrl = "jdbc:odata:Url=http://127.0.0.1:" + oauth.start(0) + "/;Location=" + dir.resolve("loc2") + ";InitiateOAuth=GETANDREFRESH;OAuthAccessTokenURL=http://127.0.0.1:"
			+ tokens.start(0, "client", "secret") + "/token;OAuthSettingsLocation=" + dir.resolve("oauth.txt");
	}

	@AfterAll
	static void stop() {
		basic.stop();
		digest.stop();
		sharePoint.stop();
		oauth.stop();
		tokens.stop();
	}

	/**
	 * Try-with-resources closes the connection even when the query or the assertion fails; the
	 * first row's Name is returned.
	 */
	static String firstName(String url) throws Exception {
		try (BaseConnection conn = (BaseConnection) DriverManager.getConnection(url)) {
			ResultSet rs = StatementFactory.createStatement(conn).executeQuery("SELECT TOP 1 Name FROM Customers");
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	@Test
	void theRightUserAndPasswordReadTheDataAWrongPasswordIsRefused() throws Exception {
		assertEquals("Alice", firstName(basicUrl + ";User=u;Password=p"));
		SQLException ex = assertThrows(SQLException.class, () -> firstName(basicUrl + ";User=u;Password=wrong"));
		// Only the prefix is compared, because the text after the status may vary.
		assertTrue(ex.getMessage().startsWith("HTTP protocol error. 401 Unauthorized"), ex.getMessage());
	}

	@Test
	void digestCredentialsAnswerTheServicesChallenge() throws Exception {
		assertEquals("Alice", firstName(digestUrl + "p"));
		// A wrong password answering the Digest challenge is refused with 401, just as under
		// Basic.
		SQLException ex = assertThrows(SQLException.class, () -> firstName(digestUrl + "wrong"));
		assertTrue(ex.getMessage().startsWith("HTTP protocol error. 401 Unauthorized"), ex.getMessage());
	}

	@Test
	void theSharePointSignInCookieOpensTheData() throws Exception {
		assertEquals("Alice", firstName(sharePointUrl + "pw"));
		// the sign-in service's fault
		SQLException ex = assertThrows(SQLException.class, () -> firstName(sharePointUrl + "wrong"));
		// A wrong password surfaces as a 500 from the sign-in service, not as a 401 from the site.
		assertTrue(ex.getMessage().startsWith("HTTP protocol error. 500 Internal Server Error"), ex.getMessage());
	}

	@Test
	void theClientsTokenOpensTheDataAndIsKeptInTheSettingsFile() throws Exception {
		// No settings file exists yet, so the client id and secret fetch exactly one token.
		assertEquals("Alice", firstName(oauthUrl + ";OAuthClientId=client;OAuthClientSecret=secret"));
		assertEquals(1, tokens.accessTokens.size());
		String kept = Files.readString(dir.resolve("oauth.txt"));
		// The settings file must hold the issued access token as OAuthAccessToken.
		assertTrue(kept.contains("OAuthAccessToken=" + tokens.accessTokens.iterator().next()), kept);
		// a second connection takes the kept token; the endpoint issues none
		assertEquals("Alice", firstName(oauthUrl + ";OAuthClientId=client;OAuthClientSecret=secret"));
		assertEquals(1, tokens.accessTokens.size());
		// once the kept token has expired, the kept refresh token gets a new one
		Files.writeString(dir.resolve("oauth.txt"), kept.replaceAll("OAuthExpiresAt=\\d+", "OAuthExpiresAt=0"));
		assertEquals("Alice", firstName(oauthUrl + ";OAuthClientId=client;OAuthClientSecret=secret"));
		assertEquals(2, tokens.accessTokens.size());
		// With an expired token and an unknown refresh token, the endpoint refuses the refresh,
		// and its JSON body is appended to the message.
		Files.writeString(dir.resolve("oauth.txt"), "OAuthExpiresAt=0\nOAuthRefreshToken=unknown\n");
		assertEquals("HTTP protocol error. 400 Bad Request {\"error\":\"invalid_grant\"}",
			assertThrows(SQLException.class, () -> firstName(oauthUrl + ";OAuthClientId=client;OAuthClientSecret=secret")).getMessage());
	}

	// getTables, getProcedures and EXEC sign in as SELECT does, under Digest, OAuth and SharePoint
	@Test
	void metadataAndProceduresSignInUnderEveryScheme() throws Exception {
		// The OAuth URL uses meta.txt, so its kept tokens don't mix with oauth.txt from the token
		// test.
		for (String url : new String[] {digestUrl + "p", oauthUrl.replace("oauth.txt", "meta.txt") + ";OAuthClientId=client;OAuthClientSecret=secret", sharePointUrl + "pw"}) {
			try (BaseConnection conn = (BaseConnection) DriverManager.getConnection(url)) {
				ResultSet tables = conn.getMetaData().getTables(null, null, "Customers", null);
				assertTrue(tables.next(), url);
				ResultSet procs = conn.getMetaData().getProcedures(null, null, null);
				assertTrue(procs.next(), url);
				// Procedure rows name their column ProcedureName.
				assertEquals("OrderTotal", procs.getString("ProcedureName"));
				ResultSet rs = StatementFactory.createStatement(conn).executeQuery("EXEC OrderTotal @CustomerID = 1");
				assertTrue(rs.next(), url);
				// The procedure's total for customer 1 is read back as the string 30.00.
				assertEquals("30.00", rs.getString(1));
			}
		}
		tokens.accessTokens.clear(); // theClientsTokenOpensTheData... counts the tokens issued
	}

	@Test
	void aRefusedClientGetsTheEndpointsError() {
		// A fresh settings file means no kept token, so the wrong secret reaches the endpoint and
		// is refused with invalid_client.
		SQLException ex = assertThrows(SQLException.class, () -> firstName(oauthUrl.replace("oauth.txt", "other.txt") + ";OAuthClientId=client;OAuthClientSecret=wrong"));
		assertEquals("HTTP protocol error. 401 Unauthorized {\"error\":\"invalid_client\"}", ex.getMessage());
	}
}
