/*
 * Drives the sign-in parts directly, without DriverManager: AccessTokenOperation against a
 * TokenEndpointStub, and ConnectionConfigurator against a SharePointSignInStub. Each call is an
 * EdmxMetadataParserTest.Recorder whose language.service answers the name _connection with a given
 * Item, so the code under test finds the connection's settings through that service. Outputs are
 * read from the last record a call wrote. The start method launches both stubs and sets
 * odata.sharePointTokenService, so SharePoint sign-in goes to the local stub.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.SharePointSignInStub;
import stubs.TokenEndpointStub;

class SignInTest {

    static TokenEndpointStub tokens = new TokenEndpointStub();
    static SharePointSignInStub sharePoint = new SharePointSignInStub();
    static String tokenUrl, site;

    @BeforeAll
    static void start() throws Exception {
        tokenUrl = "http://127.0.0.1:" + tokens.start(0, "client", "secret") + "/token";
        int port = sharePoint.start(0, "user@example.com", "pw");
        site = "http://127.0.0.1:" + port + "/Sites/Demo";
        System.setProperty("odata.sharePointTokenService", "http://127.0.0.1:" + port + "/extSTS.srf");
    }

    @AfterAll
    static void stop() {
        tokens.stop();
        sharePoint.stop();
    }

    /**
     * Takes alternating name and value strings; an odd count throws ArrayIndexOutOfBoundsException
     * at pairs[i + 1].
     */
    static Item item(String... pairs) {
        Item item = new Item();
        for (int i = 0; i < pairs.length; i += 2) item.setValue(pairs[i], pairs[i + 1]);
        return item;
    }

    /** A call whose session holds the given "_connection" item. */
    static EdmxMetadataParserTest.Recorder call(Item connection) {
        EdmxMetadataParserTest.Recorder r = new EdmxMetadataParserTest.Recorder();
        // Any name other than _connection gets null, and connection itself may be null, as in the
        // first OAuth call.
        r.services.put("language.service", (LanguageService) name -> name.equals("_connection") ? connection : null);
        return r;
    }

    static String output(EdmxMetadataParserTest.Recorder r, String name) {
        // Returns the first value of the named output in the most recent record.
        return r.records.get(r.records.size() - 1).get(name).get(0);
    }

    @Test
    void oauthTokenIsFetchedWithTheClientCredentialsThenRefreshedFromTheConnectionsSettings() throws Exception {
        // No connection item, so the token URL and client credentials come from the call's own
        // inputs.
        EdmxMetadataParserTest.Recorder first = call(null);
        first.inputs.put("access_token_url", tokenUrl);
        first.inputs.put("client_id", "client");
        first.inputs.put("client_secret", "secret");
        new AccessTokenOperation().execute(first);
        assertTrue(tokens.accessTokens.contains(output(first, "oauth:token")));
        // The lifetime is reported as the string 3600.
        assertEquals("3600", output(first, "oauth:expires_in"));

        // The connection keeps the tokens; a call's own access token wins over the kept one.
        Item connection = item("OAuthAccessToken", output(first, "oauth:token"), "OAuthRefreshToken", output(first, "oauth:refresh_token"),
            "OAuthClientId", "client", "OAuthClientSecret", "secret", "OAuthAccessTokenUrl", tokenUrl);
        Item props = item("OAuthAccessToken", "own");
        EdmxMetadataParserTest.Recorder refresh = call(connection);
        // The connection's tokens are copied in first and the OAuth names are mapped afterwards;
        // the assertion checks that mapping leaves the call's own token under token.
        OAuthSettings.copyConnectionTokens(refresh, props);
        OAuthSettings.mapOAuthParams(props);
        assertEquals("own", props.get("token"));
        // The pattern * matches every property, so all of them become inputs to the refresh call.
        for (String name : props.namesMatching("*")) refresh.inputs.put(name, props.get(name));
        new AccessTokenOperation().execute(refresh);
        assertTrue(tokens.accessTokens.contains(output(refresh, "oauth:token")));
        // A refreshed token has to differ from the first one issued.
        assertNotEquals(output(first, "oauth:token"), output(refresh, "oauth:token"));
    }

    @Test
    void sharePointCookieIsFetchedOnceAndKeptOnTheConnection() throws Exception {
        Item connection = item("url", site, "user", "user@example.com", "password", "pw", "authscheme", "SharePointOnline");
        // The count is taken beforehand, so the check below holds whatever other tests have
        // already signed in.
        int before = sharePoint.signIns;
        Item params = new Item();
        ConnectionConfigurator.configure(call(connection), params);
        // The sign-in stores its cookie on the connection item itself under _persist_cookie.
        String cookie = connection.get("_persist_cookie");
        assertTrue(cookie.matches("FedAuth=F[-0-9a-f]+; rtFa=R[-0-9a-f]+"), cookie);
        assertEquals("Cookie: " + cookie, params.get("customheaders"));
        // The cookie header carries the authentication, so the scheme is set to NONE.
        assertEquals("NONE", params.get("authscheme"));

        Item again = new Item();
        ConnectionConfigurator.configure(call(connection), again);
        assertEquals("Cookie: " + cookie, again.get("customheaders"));
        // Only one sign-in happened across both configure calls: the second reused the cookie kept
        // on the connection.
        assertEquals(before + 1, sharePoint.signIns);

        // a call that already names its url signs in at the connection's site too
        Item own = item("url", site + "/Orders");
        // A new connection item has no kept cookie, so this call signs in again at the
        // connection's site.
        ConnectionConfigurator.configure(call(item("url", site, "user", "user@example.com", "password", "pw", "authscheme", "SharePointOnline")), own);
        assertTrue(own.get("customheaders").matches("Cookie: FedAuth=F[-0-9a-f]+; rtFa=R[-0-9a-f]+"), own.get("customheaders"));
        // The call's own url is left as it was.
        assertEquals(site + "/Orders", own.get("url"));
    }

    @Test
    void sharePointWithoutAPasswordIsRefusedBeforeAnySignIn() {
        Item connection = item("url", site, "user", "user@example.com", "authscheme", "SharePointOnline");
        // Expected as ConnectionException but held as RsbException, so getMessage comes from the
        // common type.
        RsbException ex = assertThrows(ConnectionException.class, () -> ConnectionConfigurator.configure(call(connection), new Item()));
        assertEquals("A user and password must be specified to use SharePoint Online Authentication.", ex.getMessage());
    }
}
