package LorbeRo;

/**
 * Error with a numeric code, raised by buffers, files and sockets.
 */
class BufferException extends RuntimeException {
    int code;

    BufferException(String message) {
        this(0, message);
    }

    BufferException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The exception's message, or its class name when it has none.
     */
    static String messageOf(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }
}
