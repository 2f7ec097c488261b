package LorbeRo;

/**
 * INSERT INTO table ...: the table is kept; the statement goes to the connection as written.
 */
class InsertStatement extends QueryContext {
	public InsertStatement(TokenReader reader) throws Exception {
		reader.expect("INTO");
		tableToken = reader.next();
		tableName = tableToken.text;
		skipRest(reader);
	}
}
