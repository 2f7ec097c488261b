package LorbeRo;

/**
 * Receives numeric status codes, plus error codes with their messages.
 */
public interface StatusListener {
    void reportStatus(int statusCode);
    void reportError(int errorCode, String errorMessage);
    void statusChanged(ItemStatus status);
}
