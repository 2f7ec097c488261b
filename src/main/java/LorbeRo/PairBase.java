/*
 * Keeps two objects in protected fields that subclasses read directly, unchecked.
 */
package LorbeRo;

/**
 * Two objects held together.
 */
public class PairBase
{
  protected Object first;
  protected Object second;

  public PairBase(Object first, Object second)
  {
    this.first = first;
    this.second = second;
  }
}
