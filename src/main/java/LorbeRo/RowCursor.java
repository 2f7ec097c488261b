package LorbeRo;

/**
 * Rows read one at a time; nextRow() returns null after the last.
 */
interface RowCursor {
	Row nextRow() throws Exception;
}
