package LorbeRo;

/**
 * Error raised by the script and function layer, tagged with the code (usually the name) of
 * what raised it.
 */
public class RsbException extends DataException {
	private final String code;

	public RsbException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
