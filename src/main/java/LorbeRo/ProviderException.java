package LorbeRo;

/**
 * A failure of a provider operation; the code names its source (for example "xml").
 */
public class ProviderException extends Exception {

    public ProviderException(String code, String message) {
        super(code + ": " + message);
    }
}
