package LorbeRo;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * The settings given in a URL's query string ("?name=value&..."), decoded; a name without '='
 * has the value "".
 */
class PropertyParser {
	private final String url;

	PropertyParser(String url) {
		this.url = url;
	}

	Hashtable parse() {
		Hashtable props = new Hashtable();
		int q = url == null ? -1 : url.indexOf('?');
		if (q < 0)
			return props;
		for (String pair : url.substring(q + 1).split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			props.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return props;
	}
}
