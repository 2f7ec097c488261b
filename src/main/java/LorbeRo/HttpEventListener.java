package LorbeRo;

/**
 * Events of an HttpTransport, in the order a request raises them: connected, status, headers and
 * cookies, start of transfer, data, end of transfer, disconnected.
 */
public interface HttpEventListener {

    void onConnected(int statusCode, String description);

    void onConnectionStatus(String event, int statusCode, String description);

    void onDisconnected(int statusCode, String description);

    void onEndTransfer(int direction);

    void onError(int errorCode, String description);

    void onHeader(String field, String value);

    /**
     * accept[0] says whether the redirect is followed; a listener may change it.
     */
    void onRedirect(String location, boolean[] accept);

    void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    void onStatus(String httpVersion, int statusCode, String description);

    void onStartTransfer(int direction);

    void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);

    void onMessage(String message);

    /**
     * cancel[0] says whether the certificate is refused; a listener may change it.
     */
    void onSslServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] cancel);
}
