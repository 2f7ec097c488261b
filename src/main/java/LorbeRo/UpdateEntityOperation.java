package LorbeRo;

/**
 * Sends one entity to the service. Inputs: url (service root), id (the entity's URL, absolute or
 * relative to url), the parallel lists propertyname, propertyvalue and propertytype, link (ready
 * payload parts for navigation properties), schemanamespace, entityname, odataversion, format and
 * the connection's user, password and authscheme. The body is JSON on version 4 with format JSON,
 * else an Atom entry. An update is a PATCH from version 4 on and a MERGE (a POST with
 * X-HTTP-Method) before it. Outputs one record: entry:id and, for a JSON answer, properties:NAME
 * for each value the service returned.
 */
public class UpdateEntityOperation implements ItemReference {

	public void execute(CallHandler context) throws RsbException {
		String id = context.getInput("id");
		if (StringUtils.isNullOrEmpty(id)) {
			throw new RsbException("UpdateEntity", "The id of the entity to update must be specified.");
		}
		send(context, id, version(context) >= 4 ? "PATCH" : "MERGE");
	}

	static double version(CallHandler context) {
		String v = context.getInput("odataversion");
		return v != null && v.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(v) : 3.0;
	}

	protected void send(CallHandler context, String target, String verb) throws RsbException {
		Item input = context.getInputItem();
		double version = version(context);
		boolean json = version >= 4 && "JSON".equalsIgnoreCase(context.getInput("format"));
		String type = context.getInput("schemanamespace") + "." + context.getInput("entityname");
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < input.valueCount("propertyname"); i++) {
			String name = input.valueAt("propertyname", i), value = input.valueAt("propertyvalue", i), edm = input.valueAt("propertytype", i);
			edm = edm == null ? "Edm.String" : edm;
			value = IdentifierUtil.NULL_VALUE.equals(value) ? null : value;
			if (json) {
				body.append(",\r\n  ").append(StringUtils.toJsonString(name)).append(": ").append(jsonValue(value, edm));
			}
			else {
				String t = edm.startsWith("#Collection(") ? edm.substring(1) : edm;
				body.append("      <d:").append(name).append(" m:type=\"").append(version >= 4 && !t.startsWith("Edm.") ? "#" : "").append(t);
				body.append(value == null ? "\" m:null=\"true\"/>\r\n" : "\">" + (t.startsWith("Collection(") ? value : StringUtils.escapeXml(value)) + "</d:" + name + ">\r\n");
			}
		}
		StringBuilder links = new StringBuilder();
		for (int i = 0; i < input.valueCount("link"); i++) {
			links.append(json ? ",\r\n" : "").append(input.valueAt("link", i)).append(json ? "" : "\r\n");
		}
		String payload;
		if (json) {
			payload = "{\r\n  \"@odata.type\": " + StringUtils.toJsonString("#" + type) + body + links + "\r\n}";
		}
		else {
			payload = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n"
				+ "<entry xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\r\n"
				+ "  xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"\r\n"
				+ "  xmlns=\"http://www.w3.org/2005/Atom\">\r\n" + links
				+ "  <category scheme=\"" + (version < 4 ? "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme" : "http://docs.oasis-open.org/odata/ns/scheme")
				+ "\" term=\"" + StringUtils.escapeXml(type) + "\"/>\r\n  <content type=\"application/xml\">\r\n    <m:properties>\r\n"
				+ body + "    </m:properties>\r\n  </content>\r\n</entry>";
		}

		HttpConnection http = request(context, target, verb, json ? "application/json" : "application/atom+xml", payload);
		String answer = http.getResponseText();
		String location = (String) http.getResponseHeaders().get("location");
		context.setOutput("entry:id", location != null ? location : http.getUrl());
		outputProperties(context, answer);
		context.pushRecord();
	}

	/**
	 * Sends verb to target (absolute, or relative to the url input) with the connection's user,
	 * password and authscheme. A failed request throws the service's message under its status.
	 */
	static HttpConnection request(CallHandler context, String target, String verb, String contentType, String payload) throws RsbException {
		String url = context.getInput("url");
		if (target.indexOf("://") < 0) {
			target = (url == null ? "" : url.endsWith("/") ? url : url + "/") + target;
		}
		Item config = new Item();
		String[] names = {"user", "password", "authscheme"};
		for (String name : names) {
			if (context.getInput(name) != null) config.setValue(name, context.getInput(name));
		}
		config.setValue("url", target);
		HttpConnection http = new HttpConnection(config);
		try {
			if (contentType != null) {
				http.setContentType(contentType);
				http.setAccept(contentType.equals("application/json") ? contentType : "application/atom+xml,application/xml");
				http.setPostData(payload);
			}
			if (verb.equals("MERGE")) {
				// HttpConnection sends only the standard verbs: MERGE goes as a tunnelled POST.
				http.setHeader("X-HTTP-Method", verb);
				verb = "POST";
			}
			http.request(verb.toLowerCase());
		}
		catch (RsbException ex) {
			if (http.getStatusCode() < 400) throw ex;
			throw new RsbException(String.valueOf(http.getStatusCode()), BatchOperation.errorMessage(String.valueOf(http.getResponseText()), http.getStatusLine()));
		}
		finally {
			http.close();
		}
		return http;
	}

	/**
	 * For a JSON entity, one output properties:NAME per plain value (annotations left out).
	 */
	static void outputProperties(CallHandler context, String answer) throws RsbException {
		if (answer != null && answer.trim().startsWith("{")) {
			JsonNavigator nav = new JsonNavigator();
			nav.loadText(answer.trim());
			for (int i = 1; i <= nav.getChildCount(); i++) {
				nav.setXPath("/[" + i + "]");
				if (nav.getName().indexOf('@') < 0 && nav.getChildCount() == 0) context.setOutput("properties:" + nav.getName(), nav.getValue());
				nav.setXPath("/");
			}
		}
	}

	/**
	 * A JSON literal for a value of an Edm type: numbers and booleans bare, collections and complex
	 * values as given (already JSON), everything else a string.
	 */
	static String jsonValue(String value, String edm) {
		if (value == null) return "null";
		if (edm.startsWith("#Collection(") || !edm.startsWith("Edm.") && (value.startsWith("{") || value.startsWith("["))) return value;
		if (edm.equals("Edm.Boolean")) return String.valueOf(StringUtils.toBoolean(value, false));
		if (edm.matches("Edm\\.(S?Byte|Int16|Int32|Int64|Decimal|Double|Single)") && value.matches("-?[0-9.Ee+-]+")) return value;
		return StringUtils.toJsonString(value);
	}
}
