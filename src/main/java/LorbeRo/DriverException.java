package LorbeRo;

/**
 * A statement's failure with its code: 1 row access, 2 execution, 3 argument, 4 syntax.
 */
class DriverException extends Exception {
	private final int code;

	public DriverException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
