package LorbeRo;

/**
 * Sizes in bits from min to max in steps of skip (skip 0 when min equals max).
 */
public class KeySizeRange {
  private int minSize;
  private int maxSize;
  private int skipSize;

  public KeySizeRange(int min, int max, int skip) {
    minSize = min;
    maxSize = max;
    skipSize = skip;
  }

  public int getMinSize() {
    return minSize;
  }

  public int getMaxSize() {
    return maxSize;
  }

  public int getSkipSize() {
    return skipSize;
  }
}
