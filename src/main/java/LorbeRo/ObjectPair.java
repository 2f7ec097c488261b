/*
 * Pairs two arbitrary objects by passing both unchanged to PairBase's constructor.
 */
package LorbeRo;

public class ObjectPair
  extends PairBase
{
  public ObjectPair(Object p_first, Object p_second)
  {
    super(p_first, p_second);
  }
}
