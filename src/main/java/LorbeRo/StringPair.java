package LorbeRo;

/**
 * A lightweight object to associate two strings without the overhead of a 
 * Hashtable, collection, etc.
 */
class StringPair
{
  /**
   * The left side of the pair.
   */
  public String left = "";
  
  /**
   * The right side of the pair.
   */
  public String right = "";
}
