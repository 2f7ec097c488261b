package LorbeRo;

class SetStatement extends QueryContext {

	private static String[] SET_OPTIONS = { "SHOWPLAN_ALL",
			"SHOWPLAN_TEXT", "SHOWPLAN_XML", "STATISTICS IO",
			"STATISTICS XML", "STATISTICS PROFILE", "STATISTICS TIME",
			"TRANSACTION ISOLATION LEVEL" };

	public String text;
	public String arguments;
	public String variableName;
	public ColumnRef variableValue;

	public SetStatement(TokenReader reader) throws Exception {
		ConstantColumn tok = reader.next();
		text = tok.text;
		if (text == null) {
			throw new SqlParseException(16, ParserMessages.describe(reader.position()));
		}

		if (text.startsWith("@")) {
			variableName = tok.text;
			reader.expect("=");
			reader.next();
			variableValue = parseExpression(reader);
		} else {
			// Tokens are added to the name until it matches a known option, and the rest become
			// arguments. For example, "SET STATISTICS IO ON" gives text "STATISTICS IO" and
			// arguments "ON".
			boolean inName = true;
			while (!reader.atEnd()) {
				tok = reader.next();
				// The last token always goes to the arguments, even if the name is still
				// incomplete.
				if (reader.atEnd()) {
					inName = false;
				}

				if (inName) {
					if ((tok.text != null) && (tok.text.length() > 0)) {
						text = text + " " + tok.text;
					}

					if (isSetOption(text)) {
						inName = false;
					}
				} else {
					if ((tok.text == null) || (tok.text.length() <= 0))
						continue;
					if (arguments == null)
						arguments = tok.text;
					else {
						arguments = arguments + " " + tok.text;
					}
				}
			}
		}
	}

	public boolean isVariableAssignment() {
		return ((text != null) && (text.startsWith("@")));
	}

	private static boolean isSetOption(String os) {
		for (String s : SET_OPTIONS) {
			// Options are matched without regard to case.
			if (s.equalsIgnoreCase(os)) {
				return true;
			}
		}
		return false;
	}
}
