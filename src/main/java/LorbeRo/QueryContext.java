package LorbeRo;

/**
 * The statement being run, as seen by the schema code. Base of the parsed statements: the table
 * they name, their WHERE clause, and parse steps they share.
 */
public class QueryContext extends BaseToken {
	public String tableName;
	public ScriptConstant tableToken;
	public FilterClause whereClause;

	protected QueryContext newInstance() {
		return new QueryContext();
	}

	public String toSql(SqlFormatter formatter) {
		return text;
	}

	/**
	 * Reads "WHERE condition" when the next token is WHERE; without it, fails unless optional.
	 */
	public void parseWhere(TokenReader reader, boolean optional) throws Exception {
		if (reader.peek().equals("WHERE")) {
			reader.next();
			whereClause = FilterClause.parse(reader);
		} else if (!optional) {
			throw reader.error(Messages.get("Expected WHERE."));
		}
	}

	public void parseEnd(TokenReader reader) throws Exception {
		new UnexpectedTokenException(reader);
	}

	public void appendWhere(StringBuilder sb, SqlFormatter formatter) {
		sb.append(whereClause.toSql());
	}

	/**
	 * The value after "=", from the current token: a single value, a sign and its number as one.
	 * The reader stays on "=" when the statement ends there: no value is an error.
	 */
	ColumnRef parseExpression(TokenReader reader) throws SqlParseException {
		reader.setIndex(reader.getIndex() - 1);
		boolean afterEquals = reader.current().equals("=");
		ScriptConstant t = reader.next();
		if (!afterEquals)
			throw new SqlParseException(16, ParserMessages.describe(reader.position()));
		if ((t.equals("-") || t.equals("+")) && reader.peek().value.matches("\\.?\\d.*"))
			t = new ScriptConstant(t.text + reader.next().text, t.position);
		return ColumnRef.constant(t);
	}

	/** Consumes the rest of the statement. */
	void skipRest(TokenReader reader) {
		while (!reader.atEnd())
			reader.next();
	}
}
