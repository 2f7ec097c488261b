/*
 * Extends ChannelListener with channel, forwarding, error, capability, authentication and data
 * callbacks. It adds onAuthenticationMethods, which receives arrays of supported authentication
 * types and a quorum, and onTokens, which receives a type and a token array.
 */
package LorbeRo;

public interface ExtendedChannelEventListener extends ChannelListener
{
    void onAuthenticationMethods(String source, String type, String[] supportedAuthenticationTypes, String[] quorum);

    void onTokens(String type, String[] tokens);

    void onChannelText(int clientChannel, String str);

    void onForwardRequest(String type, int amount, String foreignAddress);

    void onChannelExit(int clientChannel, String exitStatus);

    void onChannelOpened(int clientChannel);

    void onChannelRequest(int clientChannel, String str);

    void onError(String channel, String exceptionMessage);

    void onCapabilities(String type, boolean[] capabilities);

    void onAuthentication(String source, String type, String requestedHost, String user, String password, boolean success);

    void onForwardedConnection(String forwardedAddress, int channel, String foreignEndpoint);

    void onChannelClosed(int clientChannel);

    void onDataReceived(int clientChannel, long bytesReceived, int packetsReceived, byte[] packet);
}
