/*
 * Row errors carry the fixed code "Row" with the given message.
 */
package LorbeRo;

class RowException extends RsbException {
	public RowException(String message) {
		super("Row", message);
	}
}
