package LorbeRo;

/**
 * Receives the records a RecordWriter writes. Both hooks do nothing here; a subclass that sends
 * records overrides them.
 */
class ScriptVisitor {
	void emit(Destination dt, RecordBuffer buffer, short code, int offset) throws WriteException {
	}

	void finish(Destination dt, RecordSchema schema, RecordBuffer buffer, boolean last) throws WriteException {
	}
}
