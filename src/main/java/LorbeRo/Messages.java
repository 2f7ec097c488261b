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

	static String unsupportedStatement(String text) {
		return format("Statement not supported: {0}", new Object[] { text });
	}

	static String unresolvedName(String name) {
		return format("Must declare the variable \"{0}\".", new Object[] { name });
	}

	/** A procedure called without a parameter it requires. */
	static String missingParameter(String procedure, String parameter) {
		return format("Procedure or function {0} expects parameter {1}, which was not supplied.", new Object[] { procedure, parameter });
	}
}
