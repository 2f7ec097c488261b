package LorbeRo;

import java.util.Vector;

/** A table sent to the client: the rows describing its columns, then its data rows. */
class TableResult {
	final Vector columns;
	final Vector rows;

	TableResult(Vector columns, Vector rows) {
		this.columns = columns;
		this.rows = rows;
	}
}
