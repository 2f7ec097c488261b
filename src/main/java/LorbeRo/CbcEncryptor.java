/*
 * Wraps one JDK AES/CBC cipher, set up once in the constructor, which encrypts or decrypts a whole
 * message in each transformFinalBlock call.
 */
package LorbeRo;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS#7 padding (the JDK's AES/CBC/PKCS5Padding).
 */
class CbcEncryptor implements CryptoTransform {
  private Cipher cipher;

  CbcEncryptor(byte[] key, byte[] iv, int cipherMode, int blockMode) throws CryptoException {
    this(key, iv, Cipher.ENCRYPT_MODE);
  }

  /**
   * The key length picks AES-128, 192 or 256. A key that is not 16, 24 or 32 bytes, or an IV that
   * is not 16 bytes, fails here as a CryptoException.
   */
  CbcEncryptor(byte[] key, byte[] iv, int jceMode) throws CryptoException {
    try {
      cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(jceMode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.getMessage());
    }
  }

  public byte[] transformFinalBlock(byte[] input, int offset, int count) throws CryptoException {
    try {
      // doFinal returns the cipher to its initialised state, so each call is a separate message. A
      // bad padding on decrypt becomes a CryptoException.
      return cipher.doFinal(input, offset, count);
    } catch (GeneralSecurityException e) {
      throw new CryptoException(e.getMessage());
    }
  }
}
