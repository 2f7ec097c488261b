package LorbeRo;

/**
 * Error with a numeric code from buffer and stream handling.
 */
public class BufferException extends RuntimeException {
	final int code;

	public BufferException(int code, String message) {
		super(message);
		this.code = code;
	}

	public BufferException(String message) {
		this(0, message);
	}

	public int getCode() {
		return code;
	}

	/**
	 * The exception's message, or its class name when it has none.
	 */
	static String messageOf(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}
}
