package LorbeRo;

/**
 * Base of the XML readers: message formatting, logging and reading values out of an XmlWriter
 * into text buffers.
 */
class XmlTransformBase {
	/** Lines logged so far. */
	TextBuffer logText = new TextBuffer();

	/** Clears what was read; a subclass clears its own buffers. */
	void reset() {
	}

	void log(String message) {
		logText.append(message);
		logText.append("\n");
	}

	/** Puts args[n] in place of each {n}. */
	static String format(String pattern, Object... args) {
		for (int i = 0; i < args.length; i++)
			pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
		return pattern;
	}

	static String formatSingle(String pattern, String arg) {
		return format(pattern, arg);
	}

	static String formatInt(String pattern, int arg) {
		return format(pattern, arg);
	}

	/** Each read sets target to "" when path is not in the document. */
	void readAttribute(XmlWriter xml, String path, String name, TextBuffer target) {
		target.set(xml.hasXPath(path) ? select(xml, path).getAttribute(name) : "");
	}

	void readText(XmlWriter xml, String path, TextBuffer target) {
		target.set(xml.hasXPath(path) ? select(xml, path).getText() : "");
	}

	void readInnerXml(XmlWriter xml, String path, TextBuffer target) {
		target.set(xml.hasXPath(path) ? select(xml, path).getInnerXml() : "");
	}

	private static XmlWriter select(XmlWriter xml, String path) {
		xml.setXPath(path);
		return xml;
	}

	/**
	 * The short name of an algorithm URI: the text after its last '#' or '/', such as
	 * "enveloped-signature" or "xml-exc-c14n".
	 */
	void resolveAlgorithm(String uri, TextBuffer name) {
		String s = uri.endsWith("#") ? uri.substring(0, uri.length() - 1) : uri;
		name.set(s.substring(Math.max(s.lastIndexOf('#'), s.lastIndexOf('/')) + 1));
	}
}
