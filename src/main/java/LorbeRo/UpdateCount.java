package LorbeRo;

/**
 * The answer to a statement that returns no rows: affected rows, insert id, warnings, message.
 */
class UpdateCount {
	public final int affectedRows;
	public final int insertId;
	public final int warnings;
	public final String message;

	public UpdateCount() {
		this(0, 0, 0, "");
	}

	public UpdateCount(int affectedRows, int insertId, int warnings, String message) {
		this.affectedRows = affectedRows;
		this.insertId = insertId;
		this.warnings = warnings;
		this.message = message;
	}
}
