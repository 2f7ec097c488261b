package LorbeRo;

/**
 * An error raised by a named part of the program (its source) with a message.
 */
public class RsbException extends Exception {
    private final String source;

    public RsbException(String source, String message) {
        super(message);
        this.source = source;
    }

    public String getSource() {
        return this.source;
    }
}
