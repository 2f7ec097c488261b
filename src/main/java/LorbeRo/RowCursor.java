package LorbeRo;

/**
 * Rows read one at a time; next() returns null after the last.
 */
interface RowCursor {
	Row next() throws Exception;
}
