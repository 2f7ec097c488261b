package LorbeRo;

/**
 * Error with a numeric code from heap and Huffman table building.
 */
class HeapException extends RuntimeException {
	private final int code;

	HeapException(int code, String message) {
		super(message);
		this.code = code;
	}

	int getCode() {
		return code;
	}

	/** The text an error shows in a wrapping message: its message, else its class name. */
	static String messageOf(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	static String toMessage(Exception e) {
		return messageOf(e);
	}
}
