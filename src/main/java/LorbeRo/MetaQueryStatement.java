package LorbeRo;

/**
 * METAQUERY ...: read to its end; the server has no handler for it.
 */
class MetaQueryStatement extends QueryContext {
	public MetaQueryStatement(TokenReader reader) {
		skipRest(reader);
	}
}
