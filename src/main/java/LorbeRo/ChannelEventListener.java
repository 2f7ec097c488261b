/*
 * Declares callbacks for channel text, requests, opening, exit and closing, port forwarding,
 * capabilities, authentication, errors, generic events and received data. Channel callbacks take
 * an int client channel, while forwarding callbacks are keyed by a type string and a foreign
 * address.
 */
package LorbeRo;

public interface ChannelEventListener
{
    void onChannelText(int clientChannel, String str);

    void onForwardRequest(String type, int amount, String foreignAddress);

    void onChannelExit(int clientChannel, String exitStatus);

    void onChannelOpened(int clientChannel);

    void onChannelRequest(int clientChannel, String str);

    void onEvent(String channel, String event, String type, String action);

    void onError(String channel, String exceptionMessage);

    void onForwardClosed(String type, String foreignAddress);

    void onCapabilities(String type, boolean[] capabilities);

    void onAuthentication(String source, String type, String requestedHost, String user, String password, boolean success);

    void onChannelClosed(int clientChannel);

    void onForwardedConnection(String forwardedAddress, int channel, String foreignEndpoint);

    /**
     * Receives running byte and packet totals together with the current packet's bytes.
     */
    void onDataReceived(int clientChannel, long bytesReceived, int packetsReceived, byte[] packet);
}
