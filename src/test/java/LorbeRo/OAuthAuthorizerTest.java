package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** GetOAuthAuthorizationURL: the settings it requires and the authorization URL it gives. */
class OAuthAuthorizerTest {

	static Item[] run(String... connection) {
		ExecutionContext ctx = new ExecutionContext();
		Item conn = new Item(ctx.connection);
		conn.setValue("url", "http://127.0.0.1:1/");
		for (int i = 0; i < connection.length; i += 2) conn.setValue(connection[i], connection[i + 1]);
		return new CallHandlerImpl(ctx).callOperation(new OAuthAuthorizer(), new RowWrapper(new ItemData()));
	}

	@Test
	void theAuthorizationUrlCarriesTheClientCallbackAndParams() {
		Item[] out = run("OAuthAuthorizationUrl", "https://a/auth", "OAuthAccessTokenUrl", "https://a/token", "OAuthClientID", "c 1",
			"OAuthClientSecret", "s", "OAuthCallbackURL", "http://localhost/cb", "OAuthParams", "prompt=login");
		assertEquals(1, out.length);
		assertEquals("https://a/auth?response_type=code&client_id=c%201&redirect_uri=http%3A%2F%2Flocalhost%2Fcb&prompt=login", out[0].getValue("url"));
	}

	@Test
	void missingSettingsAreNamed() {
		assertEquals("The OAuthAccessTokenURL must be specified.",
			assertThrows(RsbException.class, () -> run("OAuthClientID", "c", "OAuthClientSecret", "s")).getMessage());
		assertEquals("The OAuthRequestTokenURL must be specified when using OAuth version 1.0.",
			assertThrows(RsbException.class, () -> run("OAuthVersion", "1.0", "OAuthAccessTokenUrl", "https://a/token")).getMessage());
		assertEquals("The OAuthClientId and OAuthClientSecret values must be specified.",
			assertThrows(RsbException.class, () -> run("OAuthAccessTokenUrl", "https://a/token", "OAuthClientID", "c")).getMessage());
	}
}
