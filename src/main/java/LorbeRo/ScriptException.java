package LorbeRo;

/**
 * A client script statement that failed, with its error code (16: a statement error).
 */
class ScriptException extends Exception {
	final int code;

	ScriptException(int code, String message) {
		super(message);
		this.code = code;
	}
}
