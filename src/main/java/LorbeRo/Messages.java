package LorbeRo;

import java.text.MessageFormat;

/**
 * Message texts: the English text is its own key.
 */
class Messages {
	static String get(String s) {
		return s;
	}

	static String format(String s, Object[] args) {
		return new MessageFormat(s.replace("'", "''")).format(args);
	}
}
