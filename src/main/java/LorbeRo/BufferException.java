package LorbeRo;

/**
 * Error with a numeric code from buffer and stream handling.
 */
public class BufferException extends RuntimeException {
	private final int code;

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
}
