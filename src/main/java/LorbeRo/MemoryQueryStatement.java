package LorbeRo;

/**
 * MEMORYQUERY ...: read to its end; the server has no handler for it.
 */
class MemoryQueryStatement extends QueryContext {
	public MemoryQueryStatement(TokenReader reader) {
		skipRest(reader);
	}
}
