package LorbeRo;

/**
 * Error raised while working with a connection's data.
 */
public class ConnectionException extends RsbException {
	public ConnectionException(String code, String message) {
		super(code, message);
	}
}
