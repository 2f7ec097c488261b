/*
 * Validates the OAuth settings, then asks the handler for an authorization request with this
 * object as the callback. Rows arrive through addRow into the inherited rows list. emitAll then
 * copies each row's oauth: and param: attributes to the context and pushes one item per row.
 */
package LorbeRo;

import java.util.Vector;

public class OAuthAuthorizer extends ODataEntityBuilder implements ItemReference, Callback {
	public void execute(CallHandler handler) throws RsbException {
		init(handler);
		validateAndRequest(handler);
	}

	public void validateAndRequest(CallHandler handler) throws RsbException {
		// Checks run in order. Version 1.0 needs request_token_url, access_token_url is always
		// needed, and client_id and client_secret must both be non-empty. For example, version
		// "2.0" with no request token URL passes the first check.
		if (!StringUtils.isEmpty(settings.get("version")) && "1.0".equals(settings.get("version")) && StringUtils.isEmpty(settings.get("request_token_url"))) {
			throw ErrorMessages.createException("GetOAuthAuthorizationURL", "The OAuthRequestTokenURL must be specified when using OAuth version 1.0.");
		} else if (StringUtils.isEmpty(settings.get("access_token_url"))) {
			throw ErrorMessages.createException("GetOAuthAuthorizationURL", "The OAuthAccessTokenURL must be specified.");
		} else if (!StringUtils.isEmpty(settings.get("client_id")) && !StringUtils.isEmpty(settings.get("client_secret"))) {
			if (!StringUtils.isEmpty(context.getInput("CallbackUrl"))) {
				settings.set("callback_url", context.getInput("CallbackUrl"));
			}

			// Cleared before the call so rows from an earlier run are not emitted again.
			rows.clear();
			handler.call(new AuthorizationRequest(), settings, this);
			emitAll();
		} else {
			throw ErrorMessages.createException("GetOAuthAuthorizationURL", "The OAuthClientId and OAuthClientSecret values must be specified.");
		}
	}

	@Override
	public void emitAll() throws RsbException {
		for (int i = 0; i < rows.size(); ++i) {
			ItemData row = rows.get(i);

			Vector<String> oauthParams = row.getAttributeNames("oauth:*");
			for (int j = 0; j < oauthParams.size(); ++j) {
				String key = oauthParams.elementAt(j);
				// Names are filtered again by prefix and the prefix is stripped, so "oauth:token"
				// becomes output "token". A param: attribute with the same stripped name is set
				// later and overwrites it.
				if (key.startsWith("oauth:")) {
					String key2 = StringUtils.replace(key, "oauth:", "");
					context.setOutput(key2, row.getAttribute(key, 1));
				}
			}

			Vector<String> paramNames = row.getAttributeNames("param:*");
			for (int j = 0; j < paramNames.size(); ++j) {
				String key = paramNames.elementAt(j);
				if (key.startsWith("param:")) {
					String key2 = StringUtils.replace(key, "param:", "");
					context.setOutput(key2, row.getAttribute(key, 1));
				}
			}

			context.pushItem();
		}

	}

	public String getDescription() {
		StringBuffer desc = new StringBuffer();
		desc.append("<rsb:info                     desc='Searches for an entity in QuickBooks given an object type and entity name.'>");
		desc.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		desc.append("<output name='id'             desc='Id of the returned entity.' />");
		desc.append("<output name='*'              desc='Entities may be returned with many values.' />");
		desc.append("</rsb:info>");
		return desc.toString();
	}

	public void addRow(Item row) throws RsbException {
		// Rows must be RowWrapper instances; any other Item fails the cast with
		// ClassCastException.
		ItemData d = ((RowWrapper) row).getItemData();
		rows.add(d);
	}
}
