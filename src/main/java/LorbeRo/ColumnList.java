package LorbeRo;

/**
 * The columns of a table, as a field list answers them.
 */
class ColumnList {
	public final ColumnInfo[] fields;

	public ColumnList(ColumnInfo[] fields) {
		this.fields = fields;
	}
}
