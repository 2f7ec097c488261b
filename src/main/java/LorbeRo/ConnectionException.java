package LorbeRo;

public class ConnectionException extends RsbException {
	public ConnectionException(String source, String message) {
		super(source, message);
	}
}
