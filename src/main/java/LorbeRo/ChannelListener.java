package LorbeRo;

/**
 * Base of ExtendedChannelEventListener, which redeclares the channel callbacks it needs.
 */
public interface ChannelListener {
}
