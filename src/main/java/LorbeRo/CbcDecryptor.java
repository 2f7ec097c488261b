/*
 * Decrypts AES/CBC with PKCS#7 padding by building CbcEncryptor's cipher in Cipher.DECRYPT_MODE.
 */
package LorbeRo;

import javax.crypto.Cipher;

/**
 * The decrypting side of CbcEncryptor.
 */
class CbcDecryptor extends CbcEncryptor {
  CbcDecryptor(byte[] key, byte[] iv, int cipherMode, int blockMode) throws CryptoException {
    super(key, iv, Cipher.DECRYPT_MODE);
  }
}
