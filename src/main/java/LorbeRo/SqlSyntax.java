package LorbeRo;

/**
 * Keyword-level steps of the statement parser.
 */
class SqlSyntax {
	private static final String[] SCRIPT_KEYWORDS = { "DECLARE", "BEGIN", "END", "IF", "WHILE", "PRINT" };

	static ScriptConstant readKeyword(TokenReader reader) {
		return reader.next();
	}

	/** The tokenizer drops white space, so nothing is left to skip. */
	static void skipWhitespace(TokenReader reader) {
	}

	static boolean isScriptKeyword(ScriptConstant keyword) {
		for (String s : SCRIPT_KEYWORDS) {
			if (keyword.equals(s))
				return true;
		}
		return false;
	}

	/**
	 * Returns {query name, text}. No query name is given and the text is kept as it is.
	 */
	static String[] preprocess(String text, String[] trueFalseVariables, String engineName) {
		return new String[] { null, text };
	}

	static void skipDelimiter(TokenReader reader) {
		reader.skipDelimiter();
	}
}
