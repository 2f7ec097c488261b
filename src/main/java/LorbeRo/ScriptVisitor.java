package LorbeRo;

import java.util.Vector;

/**
 * Receives the records a RecordWriter writes, and the statements of a client's script. The hooks
 * do nothing here; a subclass that sends records or runs statements overrides them.
 */
class ScriptVisitor {
	public void execute(ClientConnection network, ParsedStatement statement, Object[] reqData) throws ScriptException {
	}

	/**
	 * Sends a table as one message of the given type: the number of column rows and each row's
	 * values, then the same for the data rows; last sets its status to 1.
	 */
	void sendResult(ClientConnection network, TableResult result, short type, boolean last) throws ScriptException {
		PacketBuilder p = new PacketBuilder();
		for (Vector rows : new Vector[] { result.columns, result.rows }) {
			p.lenenc(rows.size());
			for (Object row : rows) {
				p.lenenc(((Vector) row).size());
				for (Object v : (Vector) row)
					p.lenencString(v == null ? null : String.valueOf(v));
			}
		}
		network.send(type, p.toBytes(), last ? 1 : 0);
	}

	void emit(Destination dt, RecordBuffer buffer, short code, int offset) throws WriteException {
	}

	void finish(Destination dt, RecordSchema schema, RecordBuffer buffer, boolean last) throws WriteException {
	}
}
