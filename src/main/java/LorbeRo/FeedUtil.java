package LorbeRo;

import java.util.Map;

/** Feed helpers: records are JSON objects of text values. */
class FeedUtil {
	/** The key a feed URL's RequestInfo is kept under: the URL without regard to case. */
	static String urlKey(String url) {
		return url.toLowerCase();
	}

	static String serialize(Record record) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> e : record.entrySet()) {
			if (json.length() > 1) json.append(',');
			json.append(StringUtil.encodeJson(e.getKey())).append(':');
			json.append(e.getValue() == null ? "null" : StringUtil.encodeJson(e.getValue()));
		}
		return json.append('}').toString();
	}
}
