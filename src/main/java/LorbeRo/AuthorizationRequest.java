package LorbeRo;

/**
 * The OAuth 2.0 authorization request: gives one record whose oauth:url is the authorize_url with
 * response_type=code, client_id, redirect_uri (callback_url), scope and each param:NAME input as a
 * query parameter.
 */
public class AuthorizationRequest implements ItemReference {

	public void execute(CallHandler handler) throws RsbException {
		String url = handler.getInput("authorize_url");
		if (StringUtils.isEmpty(url)) {
			throw new RsbException("GetOAuthAuthorizationURL", "The OAuthAuthorizationURL must be specified.");
		}
		StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&').append("response_type=code");
		append(sb, "client_id", handler.getInput("client_id"));
		append(sb, "redirect_uri", handler.getInput("callback_url"));
		append(sb, "scope", handler.getInput("scope"));
		Item input = handler.getInputItem();
		for (String name : input.namesMatching("param:*")) {
			append(sb, name.substring("param:".length()), input.firstValue(name));
		}
		handler.setOutput("oauth:url", sb.toString());
		handler.pushRecord();
	}

	private static void append(StringBuilder sb, String name, String value) {
		if (!StringUtils.isEmpty(value)) {
			sb.append('&').append(name).append('=').append(StringUtils.escapeUrlValue(value));
		}
	}
}
