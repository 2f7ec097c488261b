package LorbeRo;

/**
 * The shared empty byte array.
 */
public class EmptyBytes {
  public static final byte[] EMPTY = new byte[0];
}
