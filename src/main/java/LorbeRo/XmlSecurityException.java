package LorbeRo;

/**
 * Unchecked error of the XML security and key classes, with a numeric code.
 */
public class XmlSecurityException extends RuntimeException {
  private int code;

  public XmlSecurityException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
