package LorbeRo;

/**
 * The script operation odataCallFunction: calls the function import sp of the service of the
 * session's _connection, GET sp(name=value,...) with the inputs param:name (URL literals), and
 * gives the values of its result (odataGetEntities, a single value as one row) without the
 * annotations (@odata.context, which the parser names _odata_context).
 */
public class FunctionCallOperation implements ItemReference {

	public void execute(final CallHandler handler) throws RsbException {
		Item connection = ((LanguageService) handler.getService("language.service")).getItem("_connection");
		String url = connection.getValue("url").endsWith("/") ? connection.getValue("url") : connection.getValue("url") + "/";
		StringBuilder args = new StringBuilder();
		for (String name : handler.getInputItem().getNamesByPrefix("param:")) {
			args.append(args.length() > 0 ? "," : "").append(StringUtils.escapeUrlValue(name.substring("param:".length())))
				.append('=').append(StringUtils.escapeUrlValue(handler.getInput(name)));
		}
		Item input = handler.newItem();
		input.setValue("url", url + StringUtils.escapeUrlValue(handler.getInput("sp")) + "(" + args + ")");
		input.setValue("urltype", "direct");
		input.setValue("jsonbare", "true");
		input.setValue("user", connection.getValue("user"));
		input.setValue("password", connection.getValue("password"));
		input.setValue("token", connection.getValue("OAuthAccessToken"));
		input.setValue("authscheme", connection.getValue("authscheme"));
		if ("SHAREPOINTONLINE".equalsIgnoreCase(connection.getValue("authscheme"))) {
			// the sign-in cookie, as MetadataOperation sends it
			Item signIn = new Item();
			ConnectionConfigurator.configure(handler, signIn);
			input.setValue("authscheme", signIn.getValue("authscheme"));
			input.setValue("customheaders", signIn.getValue("customheaders"));
		}
		handler.call(new GetEntities(), input, new Callback() {
			public void collectRow(Item row) throws RsbException {
				// the parser's values come as properties:name# (one value each)
				for (String name : row.getNamesByPrefix("properties:")) {
					String column = name.substring("properties:".length(), name.length() - (name.endsWith("#") ? 1 : 0));
					if (!column.startsWith("_odata")) handler.setOutput(column, row.getValue(name));
				}
				handler.pushRecord();
			}
		});
	}
}
