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

	/** The expression starting at the current token; a single value. */
	ColumnRef parseExpression(TokenReader reader) {
		return ColumnRef.constant(reader.current());
	}

	/** Consumes the rest of the statement. */
	void skipRest(TokenReader reader) {
		while (!reader.atEnd())
			reader.next();
	}
}
