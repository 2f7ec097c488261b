/*
 * Runs one OAuth access-token step. runStep calls init and then validateAndRequest. That method
 * checks the required settings, tidies authmode and copies non-empty inputs into settings. It then
 * passes an AccessTokenOperation to the handler with this object as the callback. collectRow adds
 * each item's data to rows, and emitAll turns each row's "oauth:" and "param:" attributes into
 * outputs with the prefix removed, committing one output row per collected row.
 */
package LorbeRo;

import java.util.Vector;

public class OAuthAccessTokenStep
        extends ODataEntityBuilder
        implements ItemReference, Callback {

    public void runStep(CallHandler handler)
            throws ConnectionException {
        init(handler);

        validateAndRequest(handler);
    }

    @SuppressWarnings("unchecked")
    public void validateAndRequest(CallHandler callHandler)
            throws ConnectionException {
        // Validate the connection string.
        if (!StringUtils.isEmpty(settings.getValue("version"))
                && "1.0".equals(settings.getValue("version"))
                && StringUtils.isEmpty(settings.getValue("request_token_url"))) {
            // Only a version of exactly "1.0" needs a request token URL; empty or other versions
            // skip this check.
            String msg = "The OAuthRequestTokenURL must be specified when using OAuth version 1.0.";
            throw ErrorMessages.create("GetOAuthAccessToken", msg, new Object[0]);
        }

        if (StringUtils.isEmpty(settings.getValue("access_token_url"))) {
            String msg = "The OAuthAccessTokenURL must be specified.";
            throw ErrorMessages.create("GetOAuthAccessToken", msg, new Object[0]);
        }

        // Both values are required; either one being empty fails.
        if (StringUtils.isEmpty(settings.getValue("client_id")) || StringUtils.isEmpty(settings.getValue("client_secret"))) {
            String msg = "The OAuthClientId and OAuthClientSecret values must be specified.";
            throw ErrorMessages.create("GetOAuthAccessToken", msg, new Object[0]);
        }

        // Perform the request token request.
        if (!StringUtils.isEmpty(settings.getValue("authmode"))) {
            // "web" in any case becomes "Web", and any other non-empty mode becomes "App". An
            // empty authmode is left unchanged.
            if (settings.getValue("authmode").toLowerCase().equals("web")) {
                settings.setValue("authmode", "Web");
            } else {
                settings.setValue("authmode", "App");
            }
        }

        // An input overrides its setting only when it is non-empty, so empty inputs keep the
        // existing token, secret_key and callback_url.
        if (!(StringUtils.isEmpty(context.getInput("AuthToken")))) {
            settings.setValue("token", context.getInput("AuthToken"));
        }

        if (!(StringUtils.isEmpty(context.getInput("AuthSecret")))) {
            settings.setValue("secret_key", context.getInput("AuthSecret"));
        }

        if (!(StringUtils.isEmpty(context.getInput("CallbackUrl")))) {
            settings.setValue("callback_url", context.getInput("CallbackUrl"));
        }

        // Cleared before the request so that emitAll sees only rows gathered for this call.
        rows.clear();
        // Get and set the access token.
        callHandler.execute(new AccessTokenOperation(), settings, this);
        emitAll();
    }

    @Override
    public void emitAll() throws ConnectionException {

        // Copy the "oauth:" and "param:" values of each collected row to the output.
        for (int i = 0; i < rows.size(); i++) {
            ItemData obj = rows.get(i);

            Vector<String> attrNames = obj.getNames("oauth:*");
            for (int x = 0; x < attrNames.size(); x++) {

                String name = attrNames.elementAt(x);

                // The prefix is checked again before stripping: "oauth:token" becomes output
                // "token".
                if (name.startsWith("oauth:")) {
                    name = StringUtils.replace(name, "oauth:", "");
                    context.setOutput(name, obj.getAttribute(attrNames.elementAt(x), 1));
                }
            }

            Vector<String> paramNames = obj.getNames("param:*");
            for (int x = 0; x < paramNames.size(); x++) {

                String name = paramNames.elementAt(x);

                // param: outputs are set after the oauth: ones, so a param: attribute with the
                // same stripped name is set last.
                if (name.startsWith("param:")) {
                    name = StringUtils.replace(name, "param:", "");
                    context.setOutput(name, obj.getAttribute(paramNames.elementAt(x), 1));
                }
            }

            // One output row is committed per collected row, even when it has no matching
            // attributes.
            context.commitRow();
        }
    }

    public String describe() {
        StringBuffer sb = new StringBuffer();

        sb.append("<rsb:info                     desc='Searches for an entity in QuickBooks given an object type and entity name.'>");
        sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
        sb.append("<output name='id'             desc='Id of the returned entity.' />");
        sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
        sb.append("</rsb:info>");

        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    public void collectRow(Item obj)
            throws ConnectionException {
        // Any Item that is not a RowWrapper throws ClassCastException here.
        ItemData row = (((RowWrapper) obj).getData());
        rows.add(row);
    }
}
