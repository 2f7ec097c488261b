package LorbeRo;

/**
 * The collation string columns are reported with: its name (COLLATION_NAME), its locale id
 * (COLUMN_LCID) and its sort order id (COLUMN_SORTID).
 */
class ColumnMetadata {
	private final String collation;
	private final int lcid;
	private final byte sortId;

	ColumnMetadata(String collation, int lcid, byte sortId) {
		this.collation = collation;
		this.lcid = lcid;
		this.sortId = sortId;
	}

	String getCollation() {
		return collation;
	}

	int getLcid() {
		return lcid;
	}

	byte getSortId() {
		return sortId;
	}
}
