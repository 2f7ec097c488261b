package LorbeRo;

/**
 * Gets an OAuth 2.0 access token from the token endpoint at access_token_url for the client
 * client_id/client_secret: with a refresh_token it refreshes that token, else it uses grant_type
 * (client credentials when none is set). Outputs one row: oauth:token, oauth:refresh_token and
 * oauth:expires_in.
 */
public class AccessTokenOperation implements ItemReference {
    public void execute(CallHandler handler) throws RsbException {
        String refresh = handler.getInput("refresh_token");
        String grant = handler.getInput("grant_type");
        HttpConnection http = new HttpConnection();
        http.setFormParam("client_id", handler.getInput("client_id"));
        http.setFormParam("client_secret", handler.getInput("client_secret"));
        if (!StringUtils.isEmpty(refresh)) {
            http.setFormParam("grant_type", "refresh_token");
            http.setFormParam("refresh_token", refresh);
        } else {
            http.setFormParam("grant_type", StringUtils.isEmpty(grant) ? "client_credentials" : grant);
        }
        String response;
        try {
            response = http.post(handler.getInput("access_token_url"));
        } catch (RsbException ex) {
            throw new ConnectionException("GetOAuthAccessToken", ex.getMessage() + " " + http.getResponseText());
        }
        JsonNavigator json = new JsonNavigator();
        json.loadText(response);
        int count = json.getChildCount();
        for (int i = 1; i <= count; i++) {
            json.setXPath("/[" + i + "]");
            String name = json.getName();
            if (name.equals("access_token") || name.equals("refresh_token") || name.equals("expires_in")) {
                handler.setOutput(name.equals("access_token") ? "oauth:token" : "oauth:" + name, json.getValue());
            }
        }
        handler.pushRecord();
    }
}
