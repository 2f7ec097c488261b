/*
 * Parses a SHOW statement, starting at the token after SHOW, into a kind number, an optional
 * modifier, an object name, a database name and a row filter. The constructor reads tokens in a
 * fixed order: the modifier, the what keyword, a name when the kind needs one, FROM or IN with a
 * database, then LIKE or WHERE. Whatever is left is skipped.
 */
package LorbeRo;

/**
 * SHOW [FULL|GLOBAL|SESSION] what [FROM|IN name [FROM|IN database]] [LIKE 'pattern' | WHERE ...].
 * The kind numbers are the ones MysqlStatementExecutor dispatches on.
 */
class ShowStatement extends QueryContext {
	public String objectName;
	public FilterClause filter;
	private int kind;
	private String modifier;
	private String fromName;

	/**
	 * Sets nothing; kind stays 0 until setKind is called.
	 */
	ShowStatement() {
	}

	public ShowStatement(TokenReader reader) throws Exception {
		ScriptConstant t = reader.next();
		// The modifier is optional. Without one, t already holds the what keyword.
		if (t.equals("FULL") || t.equals("GLOBAL") || t.equals("SESSION")) {
			modifier = t.value;
			t = reader.next();
		}
		// named marks the kinds that must be followed by FROM or IN and a table name (COLUMNS and
		// INDEX). A what keyword that matches no branch leaves kind at 0 and raises no error.
		boolean named = false;
		if (t.equals("DATABASES") || t.equals("SCHEMAS")) {
			kind = 10;
		} else if (t.equals("TABLES")) {
			kind = 33;
		} else if (t.equals("TABLE") && reader.peek().equals("STATUS")) {
			reader.next();
			kind = 32;
		} else if (t.equals("COLUMNS") || t.equals("FIELDS")) {
			kind = 4;
			named = true;
		} else if (t.equals("INDEX") || t.equals("INDEXES") || t.equals("KEYS")) {
			kind = 17;
			named = true;
		} else if (t.equals("CREATE") && reader.peek().equals("TABLE")) {
			reader.next();
			kind = 8;
			objectName = reader.next().text;
		} else if (t.equals("VARIABLES")) {
			kind = 35;
		} else if (t.equals("CHARSET") || t.equals("CHARACTER") && reader.peek().equals("SET")) {
			if (t.equals("CHARACTER"))
				reader.next();
			kind = 2;
		} else if (t.equals("COLLATION")) {
			kind = 3;
		} else if (t.equals("PROCEDURE") && reader.peek().equals("STATUS")) {
			reader.next();
			kind = 15;
		}
		if (named) {
			// The token after the keyword must be FROM or IN, else parsing fails. The token after
			// that is the table name.
			if (!reader.next().equals("FROM") && !reader.current().equals("IN"))
				throw reader.error(Messages.get("Expected FROM."));
			objectName = reader.next().text;
		}
		if (reader.peek().equals("FROM") || reader.peek().equals("IN")) {
			reader.next();
			fromName = reader.next().text;
		}
		// LIKE takes the pattern token's value as the filter. Otherwise the inherited WHERE
		// parsing fills whereClause, which becomes the filter.
		if (reader.peek().equals("LIKE")) {
			reader.next();
			filter = FilterClause.like(reader.next().value);
		} else {
			parseWhere(reader, true);
			filter = whereClause;
		}
		skipRest(reader);
	}

	public int getKind() {
		return kind;
	}

	public String getModifier() {
		return modifier;
	}

	public String getFromName() {
		return fromName;
	}

	void setKind(int kind) {
		this.kind = kind;
	}
}
