package LorbeRo;

public class TripleValue extends TypedPair
{
  /**
   * The DES decryptor of DecryptingFilter: kind 3 of TypedPairBase.
   */
  public TripleValue(Object owner, Object lock)
  {
    super(owner, lock, 3);
  }
}
