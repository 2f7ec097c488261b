package LorbeRo;

/**
 * An error of the data operations: the common supertype of the script layer's RsbException (and so
 * of ConnectionException).
 */
public class DataException extends RuntimeException {
	public DataException(String message) {
		super(message);
	}
}
