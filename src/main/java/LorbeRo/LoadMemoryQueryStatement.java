package LorbeRo;

/**
 * LOADMEMORYQUERY ...: read to its end; the server has no handler for it.
 */
class LoadMemoryQueryStatement extends QueryContext {
	public LoadMemoryQueryStatement(TokenReader reader) {
		skipRest(reader);
	}
}
