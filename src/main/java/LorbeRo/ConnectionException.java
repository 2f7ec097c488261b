package LorbeRo;

/**
 * Error raised while working with a connection's data.
 */
public class ConnectionException extends RsbException {
	public ConnectionException(String code, String message) {
		super(code, message);
	}

	/** The message followed by where it arose (empty when unknown). */
	public ConnectionException(String code, String message, String location) {
		super(code, message + location);
	}
}
