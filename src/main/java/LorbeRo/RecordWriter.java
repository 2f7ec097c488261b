/*
 * Holds a record buffer with a running offset for a sink. writeRecord emits the buffer at the
 * current offset, advance moves that offset forward, and flushRecord finishes the record against
 * the schema.
 */
package LorbeRo;

class RecordWriter {
	ScriptVisitor sink;
	RecordSchema schema;
	int offset;
	RecordBuffer buffer;

	/**
	 * The offset argument is the starting offset, and advance moves it forward.
	 */
	public RecordWriter(ScriptVisitor sink, RecordSchema schema, int offset) {
		this.offset = offset;
		this.schema = schema;
		this.sink = sink;
		this.buffer = new RecordBuffer();
	}

	public void writeRecord(Destination dt) throws WriteException {
		sink.emit(dt, buffer, (short) 193, offset);
	}

	public void advance(int size) {
		offset += size;
	}

	public void flushRecord(Destination dt) throws WriteException {
		sink.finish(dt, schema, buffer, true);
	}
}
