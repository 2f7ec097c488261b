/*
 * Prepares OAuth settings for a call. copyConnectionTokens fills in credentials and the callback
 * URL from the "_connection" item provided by the language service, and mapOAuthParams then copies
 * the settings under a second set of lower-case attribute names. mapOAuthParams reads only from
 * props, so it has to run after copyConnectionTokens for any inherited tokens to show up under the
 * lower-case names.
 */
package LorbeRo;

public class OAuthSettings {
    public static void copyConnectionTokens(CallHandler handler, Item props) throws RsbException {
        Item connObj = ((LanguageService)handler.getService("language.service")).getItem("_connection");
        // Without a "_connection" item, props is left unchanged.
        if (connObj != null) {
            // This attribute is copied unconditionally, overwriting any value already on props,
            // even when the connection holds none.
            props.setAttribute("connectionobject", connObj.getAttribute("connectionobject"));
            // Each token is copied only when props has no value of its own and the connection has
            // a non-empty one, so values set directly on props take precedence.
            if (StringUtils.isNullOrEmpty(props.getAttribute("OAuthAccessToken")) && !StringUtils.isNullOrEmpty(connObj.getAttribute("OAuthAccessToken"))) {
                props.setAttribute("OAuthAccessToken", connObj.getAttribute("OAuthAccessToken"));
            }
            if (StringUtils.isNullOrEmpty(props.getAttribute("OAuthRefreshToken")) && !StringUtils.isNullOrEmpty(connObj.getAttribute("OAuthRefreshToken"))) {
                props.setAttribute("OAuthRefreshToken", connObj.getAttribute("OAuthRefreshToken"));
            }
            if (StringUtils.isNullOrEmpty(props.getAttribute("OAuthAccessTokenSecret")) && !StringUtils.isNullOrEmpty(connObj.getAttribute("OAuthAccessTokenSecret"))) {
                props.setAttribute("OAuthAccessTokenSecret", connObj.getAttribute("OAuthAccessTokenSecret"));
            }
            if (StringUtils.isNullOrEmpty(props.getAttribute("OAuthClientId")) && !StringUtils.isNullOrEmpty(connObj.getAttribute("OAuthClientId"))) {
                props.setAttribute("OAuthClientId", connObj.getAttribute("OAuthClientId"));
            }
            if (StringUtils.isNullOrEmpty(props.getAttribute("OAuthClientSecret")) && !StringUtils.isNullOrEmpty(connObj.getAttribute("OAuthClientSecret"))) {
                props.setAttribute("OAuthClientSecret", connObj.getAttribute("OAuthClientSecret"));
            }
            if (StringUtils.isNullOrEmpty(props.getAttribute("CallbackUrl")) && !StringUtils.isNullOrEmpty(connObj.getAttribute("CallbackUrl"))) {
                props.setAttribute("CallbackUrl", connObj.getAttribute("CallbackUrl"));
            }
            // Any other settings are merged in after the explicit token copies.
            StringUtils.mergeSettings(props, connObj);
        }
    }
    
    public static void mapOAuthParams(Item props) throws RsbException {
        // Each target attribute is overwritten unconditionally, with a missing source giving
        // whatever getAttribute returns for an absent name.
        props.setAttribute("token", props.getAttribute("OAuthAccessToken"));
        props.setAttribute("token_secret", props.getAttribute("OAuthAccessTokenSecret"));
        props.setAttribute("authorize_url", props.getAttribute("OAuthAuthorizationUrl"));
        props.setAttribute("access_token_url", props.getAttribute("OAuthAccessTokenUrl"));
        props.setAttribute("callback_url", props.getAttribute("CallbackUrl"));
        props.setAttribute("client_id", props.getAttribute("OAuthClientId"));
        props.setAttribute("client_secret", props.getAttribute("OAuthClientSecret"));
        props.setAttribute("response_type", props.getAttribute("ResponseType"));
        props.setAttribute("grant_type", props.getAttribute("GrantType"));
        props.setAttribute("other_options", props.getAttribute("OtherOptions"));
        props.setAttribute("post_data", props.getAttribute("PostData"));
        props.setAttribute("refresh_token", props.getAttribute("OAuthRefreshToken"));
        props.setAttribute("request_token_url", props.getAttribute("OAuthRequestTokenUrl"));
        props.setAttribute("sign_method", props.getAttribute("SignMethod"));
        props.setAttribute("version", props.getAttribute("OAuthVersion"));
    }
}
