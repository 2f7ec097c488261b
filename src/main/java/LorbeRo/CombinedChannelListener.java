/*
 * Joins the DataSource and ChannelListenerB contracts in one type and adds no members.
 */
package LorbeRo;

public interface CombinedChannelListener extends DataSource, ChannelListenerB
{
}
