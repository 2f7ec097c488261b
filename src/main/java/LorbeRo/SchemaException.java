package LorbeRo;

/**
 * A schema rowset request that failed, with its error code.
 */
class SchemaException extends Exception {
	final int code;

	SchemaException(int code, String message) {
		super(message);
		this.code = code;
	}
}
