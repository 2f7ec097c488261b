package LorbeRo;

/**
 * The script operation odataGetMetadata: reads the service's $metadata over HttpConnection and
 * gives what EdmxMetadataParser makes of it, one record per entity set (inputs as the parser's).
 */
public class MetadataOperation implements ItemReference {

	public String describe() {
		return "<rsb:info name='odataGetMetadata' description='The entity sets of an OData service, from its $metadata.'>"
			+ "<input name='url' required='true'/><input name='user'/><input name='password'/><input name='token'/><input name='authscheme'/>"
			+ "<input name='entityset'/><input name='sortcolumns'/><input name='useprimarykeys'/>"
			+ "<output name='entityset'/><output name='entityname'/><output name='property_name#'/></rsb:info>";
	}

	public void execute(CallHandler handler) throws RsbException {
		String url = handler.getInput("url");
		if (StringUtils.isNullOrEmpty(url)) {
			throw new RsbException("odataGetMetadata", "The url input is required.");
		}
		Item config = new Item();
		config.setValue("url", url);
		config.setValue("user", handler.getInput("user"));
		config.setValue("password", handler.getInput("password"));
		config.setValue("token", handler.getInput("token"));
		config.setValue("authscheme", handler.getInput("authscheme"));
		StringUtil.copyParams(config, ((LanguageService) handler.getService("language.service")).getItem("_connection"));
		if ("SHAREPOINTONLINE".equalsIgnoreCase(handler.getInput("authscheme"))) {
			// the sign-in cookie, fetched once and kept on _connection, as the entity operations send it
			Item signIn = new Item();
			ConnectionConfigurator.configure(handler, signIn);
			config.setValue("authscheme", signIn.getValue("authscheme"));
			config.setValue("customheaders", signIn.getValue("customheaders"));
		}
		HttpConnection http = new HttpConnection(config);
		try {
			String xml = http.get((url.endsWith("/") ? url : url + "/") + "$metadata");
			new EdmxMetadataParser(handler).parse(xml, true);
		} catch (ProviderException e) {
			throw new RsbException("odataGetMetadata", e.getMessage());
		} finally {
			http.close();
		}
	}
}
