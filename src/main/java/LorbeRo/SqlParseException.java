package LorbeRo;

/**
 * A statement that cannot be parsed; the code says why (16: syntax).
 */
class SqlParseException extends Exception {
	private final int code;

	public SqlParseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
