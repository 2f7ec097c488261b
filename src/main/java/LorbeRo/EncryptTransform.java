package LorbeRo;

/**
 * XTEA (32 rounds) in CBC mode with PKCS#7 padding, encrypting; the engine of CipherConfig and
 * CipherSpec64.
 */
class EncryptTransform extends XteaModeEngine {
  EncryptTransform(byte[] key, byte[] iv, int cipherMode, int blockMode) throws CryptoException {
    super(checkKey(key), iv, 3, cipherMode, 32);
  }

  EncryptTransform(byte[] key, byte[] iv, int cipherMode, int blockMode, int macSize, int paddingMode) throws CryptoException {
    this(key, iv, cipherMode, blockMode);
  }

  static byte[] checkKey(byte[] key) throws CryptoException {
    if (key == null || key.length != 16)
      throw new CryptoException("Key size is not valid for this algorithm.");
    return key;
  }
}
