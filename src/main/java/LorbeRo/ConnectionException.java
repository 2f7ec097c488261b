package LorbeRo;

/**
 * Error raised by a named source, such as a cache or a connection.
 */
public class ConnectionException extends Exception {
    private String source;

    public ConnectionException(String source, String message) {
        super(message);
        this.source = source;
    }
}

