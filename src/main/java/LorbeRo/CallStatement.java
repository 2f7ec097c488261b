package LorbeRo;

/**
 * CALL procedure(arguments): commandText is the whole statement; rowLimit 0 sets no limit.
 */
class CallStatement extends QueryContext {
	public String commandText;
	public int rowLimit;

	public CallStatement(TokenReader reader) {
		int from = reader.current().position;
		skipRest(reader);
		commandText = reader.getSql().substring(from, reader.position()).trim();
	}
}
