package LorbeRo;

/**
 * Reads entities from the OData service and gives one output row per entity. The settings name
 * the request: url, with urltype "search" or "entityhref" for an entity set URL that takes the
 * query options (select, expand, filter, orderby, top, skip, count, customqueryoptions), or "id"
 * and "direct" for a URL used as given, such as a next link. With data set, that text (the inline
 * content of an expanded property) is read instead of a response. With jsonbare, a JSON answer
 * that is one value (such as a function's result) is read as one row.
 */
public class GetEntities implements ItemReference {

	private static final String[][] QUERY_OPTIONS = { { "select", "$select" }, { "expand", "$expand" },
			{ "filter", "$filter" }, { "orderby", "$orderby" }, { "top", "$top" }, { "skip", "$skip" }, { "count", "$count" } };

	public GetEntities() {
	}

	public String describe() {
		return "<rsb:info name='odataGetEntities' description='Entities of an OData entity set, one record each.'>"
			+ "<input name='url' required='true'/><input name='urltype'/><input name='data'/><input name='select'/><input name='expand'/>"
			+ "<input name='filter'/><input name='orderby'/><input name='top'/><input name='skip'/><input name='count'/>"
			+ "<input name='customqueryoptions'/><input name='jsonbare'/></rsb:info>";
	}

	public void execute(CallHandler call) throws RsbException {
		RequestContext context = new RequestContext(call);
		ODataResponseParser parser = new ODataResponseParser(context);
		parser.jsonBare = StringUtil.toBoolean(context.getAttribute("jsonbare"), false);
		String data = context.getAttribute("data");
		if (!StringUtil.isEmpty(data)) {
			parser.parse(data, contentType(data, null));
			return;
		}
		String url = context.getAttribute("url");
		String urlType = context.getAttribute("urltype");
		if ("search".equals(urlType) || "entityhref".equals(urlType)) {
			url = addQueryOptions(context, url);
		}
		// an entity read by its id URL is, in v4 JSON, one bare object
		parser.jsonBare |= "id".equals(urlType);
		HttpConnection http = new HttpConnection(context.getSettings());
		try {
			String body;
			try {
				body = http.get(url);
			} catch (RsbException e) {
				// An error body from the service gives the service's own message.
				if (!StringUtil.isEmpty(http.getResponseText())) {
					parser.parse(http.getResponseText(), contentType(http.getResponseText(), http.getContentType()));
				}
				throw e;
			}
			parser.parse(body, http.getContentType());
		} finally {
			http.close();
		}
	}

	// Text without a content type (inline data, an error body) is read as XML when it starts with '<'.
	private static String contentType(String text, String given) {
		if (!StringUtil.isEmpty(given)) {
			return given;
		}
		return text.trim().startsWith("<") ? "application/xml" : "application/json";
	}

	private static String addQueryOptions(RequestContext context, String url) {
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (String[] option : QUERY_OPTIONS) {
			String value = context.getAttribute(option[0]);
			if (!StringUtil.isEmpty(value)) {
				sb.append(separator).append(option[1]).append('=').append(StringUtils.urlEncode(value).replace("+", "%20"));
				separator = '&';
			}
		}
		String custom = context.getAttribute("customqueryoptions");
		if (!StringUtil.isEmpty(custom)) {
			sb.append(separator).append(custom);
		}
		return sb.toString();
	}
}
