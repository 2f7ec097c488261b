package LorbeRo;

/**
 * An RsbException with the general code, from a message or from the exception that caused it.
 */
public class RsbGeneralException extends RsbException {

    public RsbGeneralException(String message) {
        super("General", message);
    }

    public RsbGeneralException(Exception cause) {
        super("General", StringUtils.getMessage(cause));
        initCause(cause);
    }
}
