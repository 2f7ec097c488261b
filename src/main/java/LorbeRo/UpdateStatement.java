package LorbeRo;

/**
 * UPDATE table SET ...: the table is kept; the statement goes to the connection as written.
 */
class UpdateStatement extends QueryContext {
	public UpdateStatement(TokenReader reader) throws Exception {
		tableToken = reader.next();
		tableName = tableToken.text;
		reader.expect("SET");
		skipRest(reader);
	}
}
