/*
 * Builds the XTEA decrypting engine with the same 16-byte key check as the encrypting side.
 */
package LorbeRo;

/**
 * The decrypting side of EncryptTransform.
 */
class DecryptTransform extends XteaModeEngine {
  DecryptTransform(byte[] key, byte[] iv, int cipherMode, int blockMode) throws CryptoException {
    // blockMode is not passed on; a null key or one of another length throws CryptoException.
    super(EncryptTransform.checkKey(key), iv, 0, cipherMode, 32);
  }

  DecryptTransform(byte[] key, byte[] iv, int cipherMode, int blockMode, int macSize, int paddingMode) throws CryptoException {
    // macSize and paddingMode are ignored.
    this(key, iv, cipherMode, blockMode);
  }
}
