package LorbeRo;

import java.util.ArrayList;

class SetStatement extends QueryContext {

	private static String[] SET_OPTIONS = { "SHOWPLAN_ALL",
			"SHOWPLAN_TEXT", "SHOWPLAN_XML", "STATISTICS IO",
			"STATISTICS XML", "STATISTICS PROFILE", "STATISTICS TIME",
			"TRANSACTION ISOLATION LEVEL" };

	public String text;
	public String arguments;
	public String variableName;
	public ColumnRef variableValue;
	private String[][] assignments;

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

	/**
	 * The assignments, each {scope, name, value}. A variable assignment gives one. Otherwise the
	 * text and arguments are split at commas outside parentheses into "name = value" or
	 * "name value" (NAMES utf8, CHARACTER SET utf8, STATISTICS IO ON). Scope is "@" for a user
	 * variable (@v), GLOBAL or SESSION for a system variable (@@global.v, @@session.v, @@v), the
	 * keyword before the name (SET GLOBAL v = 1), null for the rest.
	 */
	private String[][] assignments() {
		if (assignments == null) {
			ArrayList<String[]> list = new ArrayList<String[]>();
			if (isVariableAssignment()) {
				list.add(assignment(text, variableValue.constant.value));
			} else {
				String all = arguments == null ? text : text + " " + arguments;
				int depth = 0, from = 0;
				for (int i = 0; i <= all.length(); i++) {
					char c = i < all.length() ? all.charAt(i) : ',';
					depth += c == '(' ? 1 : c == ')' ? -1 : 0;
					if (c == ',' && depth == 0) {
						String part = all.substring(from, i).trim();
						int eq = part.indexOf('=');
						int cut = eq > 0 ? eq : part.lastIndexOf(' ');
						list.add(assignment(part.substring(0, Math.max(cut, 0)).trim(), part.substring(cut + 1).trim()));
						from = i + 1;
					}
				}
			}
			assignments = list.toArray(new String[0][]);
		}
		return assignments;
	}

	private static String[] assignment(String name, String value) {
		// SET GLOBAL|SESSION|LOCAL name value; all of TRANSACTION ... is the name TRANSACTION
		String scope = null;
		if (name.matches("(?i)(GLOBAL|SESSION|LOCAL) .*")) {
			scope = name.substring(0, name.indexOf(' ')).toUpperCase();
			name = name.substring(scope.length()).trim();
		}
		if (name.matches("(?i)TRANSACTION( .*)?"))
			name = "TRANSACTION";
		if (!name.startsWith("@"))
			return new String[] { scope, name, value };
		if (!name.startsWith("@@"))
			return new String[] { "@", name.substring(1), value };
		name = name.substring(2);
		int dot = name.indexOf('.');
		return new String[] { dot < 0 ? "SESSION" : name.substring(0, dot).toUpperCase(), name.substring(dot + 1), value };
	}

	public int getCount() {
		return assignments().length;
	}

	public String getScope(int i) {
		return assignments()[i][0];
	}

	public String getName(int i) {
		return assignments()[i][1];
	}

	public String getValue(int i) {
		return assignments()[i][2];
	}

	private static boolean isSetOption(String name) {
		for (String s : SET_OPTIONS) {
			// Options are matched without regard to case.
			if (s.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
