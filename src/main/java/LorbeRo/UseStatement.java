package LorbeRo;

/**
 * USE database: the name is kept; the server has no handler for it.
 */
class UseStatement extends QueryContext {
	public String database;

	public UseStatement(TokenReader reader) {
		database = reader.next().text;
		skipRest(reader);
	}
}
