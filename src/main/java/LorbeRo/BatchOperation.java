package LorbeRo;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends a prepared multipart/mixed body to the service's $batch endpoint. Inputs: url (service
 * root), batchid (the boundary is "batch_" + batchid), postdata, continueonerror and the
 * connection's user, password and authscheme. Outputs one record per answered request, in order:
 * status_code, entry:id (the Location of a created entity), properties:NAME for each value of a
 * returned JSON entity and, for a failed request, error_message.
 */
public class BatchOperation implements ItemReference {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";\\r\\n]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern MESSAGE = Pattern.compile("\"(?:message|value)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	public void execute(CallHandler context) throws RsbException {
		String url = context.getInput("url");
		if (StringUtils.isNullOrEmpty(url) || StringUtils.isNullOrEmpty(context.getInput("postdata"))) {
			throw new RsbException("BatchOperation", "The url and postdata inputs are required.");
		}
		Item config = new Item();
		String[] names = {"user", "password", "authscheme"};
		for (String name : names) {
			if (context.getInput(name) != null) config.setValue(name, context.getInput(name));
		}
		config.setValue("url", (url.endsWith("/") ? url : url + "/") + "$batch");
		HttpConnection http = new HttpConnection(config);
		try {
			http.setContentType("multipart/mixed; boundary=batch_" + context.getInput("batchid"));
			if (StringUtils.toBoolean(context.getInput("continueonerror"), false)) {
				http.setHeader("Prefer", "odata.continue-on-error");
			}
			http.setPostData(context.getInput("postdata"));
			String body = http.post();
			readParts(context, body, http.getContentType());
		}
		finally {
			http.close();
		}
	}

	/**
	 * Walks the parts of a multipart body; a nested multipart part (a change set) is walked in
	 * turn, every other part is one HTTP response.
	 */
	private void readParts(CallHandler context, String body, String contentType) throws RsbException {
		Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
		if (!m.find()) {
			throw new RsbException("BatchOperation", "The $batch response is not multipart: " + contentType);
		}
		String[] parts = body.split("(?:\r?\n)?--" + Pattern.quote(m.group(1)));
		for (int i = 1; i < parts.length; i++) {
			if (parts[i].startsWith("--")) break;
			String part = parts[i].replaceFirst("^\r?\n", "");
			String[] split = part.split("\r?\n\r?\n", 2);
			Hashtable<String, String> headers = readHeaders(split[0]);
			String type = headers.get("content-type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				readParts(context, split.length > 1 ? split[1] : "", type);
			}
			else {
				readResponse(context, split.length > 1 ? split[1] : "");
			}
		}
	}

	private void readResponse(CallHandler context, String response) throws RsbException {
		String[] split = response.split("\r?\n\r?\n", 2);
		String[] lines = split[0].split("\r?\n");
		String[] status = lines[0].split(" ", 3);
		int code = status.length > 1 && status[1].matches("\\d{3}") ? Integer.parseInt(status[1]) : 0;
		Hashtable<String, String> headers = readHeaders(split[0]);
		// every answer gives a record, also one with no body (a delete)
		context.setOutput("status_code", String.valueOf(code));
		if (headers.get("location") != null) {
			context.setOutput("entry:id", headers.get("location"));
		}
		if (code < 200 || code > 299) {
			context.setOutput("error_message", errorMessage(split.length > 1 ? split[1].trim() : "", lines[0]));
		}
		else if (split.length > 1) {
			UpdateEntityOperation.outputProperties(context, split[1]);
		}
		context.pushRecord();
	}

	/**
	 * The message of an OData error body (V4 error.message, V2/V3 error.message.value), else the
	 * status line followed by the body.
	 */
	static String errorMessage(String body, String statusLine) {
		Matcher m = MESSAGE.matcher(body);
		return m.find() ? m.group(1).replace("\\\"", "\"") : statusLine + (body.length() > 0 ? " " + body : "");
	}

	private static Hashtable<String, String> readHeaders(String head) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		for (String line : head.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		return headers;
	}
}
