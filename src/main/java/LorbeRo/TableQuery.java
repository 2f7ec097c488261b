package LorbeRo;

/**
 * The operation that lists the service's entity sets from its $metadata (odataGetMetadata, with
 * the url, user and password of the session's _connection): one record per entity set whose name
 * is the tablename input (all when it is empty), with TableName, tablehref (the service URL
 * followed by the name), schemanamespace and entityname.
 */
public class TableQuery implements ItemReference {

	public void execute(final CallHandler context) throws RsbException {
		Item connection = ((LanguageService) context.getService("language.service")).getItem("_connection");
		final String url = connection.getValue("url").endsWith("/") ? connection.getValue("url") : connection.getValue("url") + "/";
		Item input = context.newItem();
		input.setValue("url", url);
		input.setValue("user", connection.getValue("user"));
		input.setValue("password", connection.getValue("password"));
		input.setValue("token", connection.getValue("OAuthAccessToken"));
		input.setValue("authscheme", connection.getValue("authscheme"));
		input.setValue("entityset", context.getInput("tablename"));
		context.call(new MetadataOperation(), input, new Callback() {
			public void collectRow(Item set) throws RsbException {
				// the function imports' record has no entity set
				if (!StringUtils.isNullOrEmpty(set.getValue("entityset"))) {
					context.setOutput("TableName", set.getValue("entityset"));
					context.setOutput("tablehref", url + set.getValue("entityset"));
					context.setOutput("schemanamespace", set.getValue("schemanamespace"));
					context.setOutput("entityname", set.getValue("entityname"));
					context.pushRecord();
				}
			}
		});
	}
}
