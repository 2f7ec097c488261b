package LorbeRo;

/**
 * CACHE ...: read to its end; the server has no handler for it.
 */
class CacheStatement extends QueryContext {
	public CacheStatement(TokenReader reader) {
		skipRest(reader);
	}
}
