/*
 * Bundles a database name, column descriptions and a row cursor; the Vector, single-row and empty
 * constructors all end in the cursor constructor.
 */
package LorbeRo;

import java.util.Vector;

/**
 * A result set: the database it comes from, its columns and its rows.
 */
class ResultTable {
	public final String database;
	public final ColumnInfo[] columns;
	public final RowCursor rows;

	public ResultTable(String database, ColumnInfo[] columns, RowCursor rows) {
		this.database = database;
		this.columns = columns;
		this.rows = rows;
	}

	public ResultTable(String database, ColumnInfo[] columns, final Vector rows) {
		// The anonymous cursor walks the Vector by index and returns null once i reaches size; it
		// reads the same Vector, so rows added before the end is reached still appear.
		this(database, columns, new RowCursor() {
			private int i;

			public Row nextRow() {
				return i < rows.size() ? (Row) rows.get(i++) : null;
			}
		});
	}

	public ResultTable(String database, ColumnInfo[] columns, Row row) {
		this(database, columns, new Vector(java.util.Collections.singletonList(row)));
	}

	public ResultTable(String database, ColumnInfo[] columns) {
		this(database, columns, new Vector());
	}
}
