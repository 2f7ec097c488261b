package LorbeRo;

public class TripleValue extends TypedPair
{
  /**
   * Always passes the fixed value 3 to TypedPair.
   */
  public TripleValue(Object a, Object b)
  {
    super(a, b, 3);
  }
}
