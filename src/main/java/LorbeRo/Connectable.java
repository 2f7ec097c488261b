/*
 * Combines ChannelListenerA and ConnectionEndpoint into one type, adding no members.
 */
package LorbeRo;

public interface Connectable extends ChannelListenerA, ConnectionEndpoint {
}
