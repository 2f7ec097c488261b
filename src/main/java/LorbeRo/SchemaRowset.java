package LorbeRo;

import java.util.Vector;

/**
 * A schema rowset: its column definitions and its rows, each row a Vector of values in column order.
 */
class SchemaRowset implements SchemaResult {
	final Vector columns;
	final Vector rows;

	SchemaRowset(Vector columns, Vector rows) {
		this.columns = columns;
		this.rows = rows;
	}
}
