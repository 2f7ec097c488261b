package LorbeRo;

/**
 * An encryptor or decryptor built by a CipherSpec.
 */
public interface CryptoTransform {
  byte[] transformFinalBlock(byte[] input, int offset, int count) throws CryptoException;
}
