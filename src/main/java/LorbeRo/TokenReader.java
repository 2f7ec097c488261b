/*
 * Tokenizes the whole SQL text once, keeping each token's start offset, then serves the tokens
 * through a cursor that starts before the first one. A ';' token or reading past the list gives an
 * end token with a position. markStart and consumedText recover the raw source between two cursor
 * points.
 */
package LorbeRo;

import java.util.ArrayList;

/**
 * Splits SQL text into tokens: words (with @, $, # and dots), quoted strings and identifiers,
 * and operators. next() advances and returns the new current token; the statement ends at ';'.
 */
class TokenReader {
	private final String sql;
	private final ArrayList<ScriptConstant> tokens = new ArrayList<ScriptConstant>();
	/**
	 * -1 means nothing has been read yet; the first next() moves it to 0.
	 */
	private int index = -1;
	private int start;

	public TokenReader(String sql) throws SqlParseException {
		this.sql = sql == null ? "" : sql;
		int i = 0, n = this.sql.length();
		while (i < n) {
			char c = this.sql.charAt(i);
			int s = i;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			String text;
			// A doubled quote stands for one quote, so 'it''s' gives it's; the token keeps the
			// content without the quotes, and an unclosed quote throws.
			if (c == '\'' || c == '"' || c == '`') {
				StringBuilder sb = new StringBuilder();
				for (i++; ; i++) {
					if (i >= n)
						throw new SqlParseException(16, ParserMessages.describe(s));
					char d = this.sql.charAt(i);
					if (d == c && i + 1 < n && this.sql.charAt(i + 1) == c) {
						sb.append(c);
						i++;
					} else if (d == c) {
						break;
					} else {
						sb.append(d);
					}
				}
				i++;
				text = sb.toString();
			} else if (Character.isLetterOrDigit(c) || "@_$#.".indexOf(c) >= 0) {
				while (i < n && (Character.isLetterOrDigit(this.sql.charAt(i)) || "@_$#.".indexOf(this.sql.charAt(i)) >= 0))
					i++;
				text = this.sql.substring(s, i);
			} else {
				i++;
				// Pairs such as <=, <>, >=, >> and != become one token; any other character is a
				// token by itself.
				if (i < n && "<>!".indexOf(c) >= 0 && "=>".indexOf(this.sql.charAt(i)) >= 0)
					i++;
				text = this.sql.substring(s, i);
			}
			tokens.add(new ScriptConstant(text, s));
		}
	}

	private ScriptConstant at(int i) {
		if (i < tokens.size() && !";".equals(tokens.get(i).text))
			return tokens.get(i);
		// The end token has null text and sits at that ';' or at the end of the SQL.
		return new ScriptConstant(null, i < tokens.size() ? tokens.get(i).position : sql.length());
	}

	public ScriptConstant next() {
		// At the end the cursor is not advanced, so repeated calls keep returning the end token.
		if (atEnd())
			return at(index + 1);
		return at(++index);
	}

	public ScriptConstant nextToken() {
		return next();
	}

	/** The current token again: the keyword just read, before the statement's first. */
	public ScriptConstant readToken() {
		return current();
	}

	public ScriptConstant current() {
		return index < 0 ? at(0) : at(index);
	}

	public ScriptConstant peek() {
		return at(index + 1);
	}

	public ScriptConstant peekToken() {
		return peek();
	}

	public boolean atEnd() {
		return at(index + 1).isEnd();
	}

	public void expect(String s) throws Exception {
		ScriptConstant t = next();
		if (!t.equals(s))
			throw error(Messages.format("Expected '{0}' but found '{1}'.", new Object[] { s, t.value }));
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int i) {
		index = i;
	}

	public int position() {
		return at(index + 1).position;
	}

	public void markStart() {
		start = position();
	}

	public String consumedText() {
		// The text runs from the markStart position to the start of the next unread token, or to
		// the end of the SQL.
		int end = index + 1 < tokens.size() ? tokens.get(index + 1).position : sql.length();
		return sql.substring(start, Math.max(start, end)).trim();
	}

	public void skipDelimiter() {
		if (index + 1 < tokens.size() && ";".equals(tokens.get(index + 1).text))
			index++;
	}

	public String getSql() {
		return sql;
	}

	public Exception error(String message) {
		return new SqlParseException(16, message);
	}
}
