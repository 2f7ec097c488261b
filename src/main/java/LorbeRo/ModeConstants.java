package LorbeRo;

/**
 * Integer mode constants.
 */
public class ModeConstants extends ModeBase 
{
  /**
   * These are not final, so callers read the current values at run time instead of inlined copies.
   */
  public static int MODE_NONE = 0;
  public static int MODE_ENCRYPT = 1;
  public static int MODE_DECRYPT = 2;
}
