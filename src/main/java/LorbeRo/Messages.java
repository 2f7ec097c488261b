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

	/** A procedure called without a parameter it requires. */
	static String format(String procedure, String parameter) {
		return format("Procedure or function {0} expects parameter {1}, which was not supplied.", new Object[] { procedure, parameter });
	}
}
