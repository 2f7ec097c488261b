package LorbeRo;

/**
 * Error raised by the cipher, digest and key derivation classes.
 */
public class CryptoException extends Exception {
  public CryptoException(String message) {
    super(message);
  }
}
