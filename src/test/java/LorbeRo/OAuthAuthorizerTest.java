/*
 * Tests the OAuth operations by building a connection item from name/value pairs and running an
 * operation through CallHandlerImpl against an empty input row. Each test then checks either the
 * returned items or the RsbException message. The authorization URL test needs no network. The
 * access-token test starts a local HttpServer on a free port, which answers a JSON token whose
 * value depends on the form posted to it, and stops that server in finally.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The OAuth operations: the authorization URL with the settings it requires, and the access token. */
class OAuthAuthorizerTest {

	/**
	 * Runs a fresh OAuthAuthorizer; the varargs alternate setting names and values, so an odd
	 * count would index one past the end.
	 */
	static Item[] run(String... connection) {
		return run(new OAuthAuthorizer(), connection);
	}

	static Item[] run(ItemReference op, String... connection) {
		ExecutionContext ctx = new ExecutionContext();
		Item conn = new Item(ctx.connection);
		// The url value is written before the caller's pairs, so a url pair passed by the caller
		// replaces it.
		conn.setValue("url", "http://127.0.0.1:1/");
		for (int i = 0; i < connection.length; i += 2) conn.setValue(connection[i], connection[i + 1]);
		return new CallHandlerImpl(ctx).callOperation(op, new RowWrapper(new ItemData()));
	}

	@Test
	void theAuthorizationUrlCarriesTheClientCallbackAndParams() {
		Item[] out = run("OAuthAuthorizationUrl", "https://a/auth", "OAuthAccessTokenUrl", "https://a/token", "OAuthClientID", "c 1",
			"OAuthClientSecret", "s", "OAuthCallbackURL", "http://localhost/cb", "OAuthParams", "prompt=login");
		assertEquals(1, out.length);
		// Worked example: the client id "c 1" is percent-encoded as c%201, the callback's colon
		// and slashes become %3A and %2F, and OAuthParams is appended as given after redirect_uri.
		assertEquals("https://a/auth?response_type=code&client_id=c%201&redirect_uri=http%3A%2F%2Flocalhost%2Fcb&prompt=login", out[0].getValue("url"));
	}

	@Test
	void missingSettingsAreNamed() {
		// Each call leaves out a different required setting, and each expects the message that
		// names the first missing one.
		assertEquals("The OAuthAccessTokenURL must be specified.",
			assertThrows(RsbException.class, () -> run("OAuthClientID", "c", "OAuthClientSecret", "s")).getMessage());
		assertEquals("The OAuthRequestTokenURL must be specified when using OAuth version 1.0.",
			assertThrows(RsbException.class, () -> run("OAuthVersion", "1.0", "OAuthAccessTokenUrl", "https://a/token")).getMessage());
		assertEquals("The OAuthClientId and OAuthClientSecret values must be specified.",
			assertThrows(RsbException.class, () -> run("OAuthAccessTokenUrl", "https://a/token", "OAuthClientID", "c")).getMessage());
	}

	@Test
	void theAccessTokenComesFromTheTokenEndpoint() throws Exception {
		// Port 0 lets the system choose a free port, which the test reads back through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/token", x -> {
			String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The token is t1 only when the posted form contains grant_type=client_credentials and
			// "?" otherwise, so the final assertion also checks the grant type that was sent.
			byte[] body = ("{\"access_token\": \"" + (form.contains("grant_type=client_credentials") ? "t1" : "?") + "\", \"expires_in\": 60}").getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "application/json");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			Item[] out = run(new OAuthAccessTokenStep(), "OAuthAccessTokenUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/token",
				"OAuthClientID", "c", "OAuthClientSecret", "s");
			// Joining the two values with "|" lets one assertion check both the token and
			// expires_in.
			assertEquals("t1|60", out[0].getValue("token") + "|" + out[0].getValue("expires_in"));
		} finally {
			server.stop(0);
		}
	}
}
