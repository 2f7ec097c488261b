package LorbeRo;

public class ErrorBuilder {
	/** An error with an HTTP-style status code as its source. */
	public static ConnectionException createError(int code, String message) {
		return new ConnectionException(String.valueOf(code), message);
	}
}
