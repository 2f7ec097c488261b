package LorbeRo;

/**
 * Unchecked error with a numeric code.
 */
public class BufferException extends RuntimeException {
  private int code;

  public BufferException(int code, String message) {
    super(message);
    this.code = code;
  }

  public BufferException(String message) {
    this(0, message);
  }
}
