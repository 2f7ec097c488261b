/*
 * Sets up a symmetric cipher whose key, block and IV sizes each allow only one value. It builds
 * encrypt and decrypt transforms that receive the cipher and block modes held in the base class,
 * and it generates random keys and IVs sized from those settings.
 */
package LorbeRo;

/**
 * Fixed parameters: 64-bit block and IV, 128-bit encryption key, cipher mode 1 and block mode 1.
 */
public class CipherConfig extends SymmetricCipher {
    public CipherConfig() {
        super.keySizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
        super.blockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
        super.blockSize = 64;
        super.ivSize = 64;
        super.keySize = 128;
        super.cipherMode = 1;
        super.blockMode = 1;
    }
    
    @Override
    public CryptoTransform createEncryptor(final byte[] key, final byte[] iv) throws CryptoException {
        // Each call builds a new transform from the key and IV passed in, not from any key stored
        // on this object.
        return new EncryptTransform(key, iv, super.cipherMode, super.blockMode);
    }
    
    @Override
    public CryptoTransform createDecryptor(final byte[] key, final byte[] iv) throws CryptoException {
        return new DecryptTransform(key, iv, super.cipherMode, super.blockMode);
    }
    
    @Override
    public void generateKey() throws CryptoException {
        // keySize is counted in bits, so 128 / 8 asks RandomSource for 16 bytes.
        this.setKey(RandomSource.nextBytes(super.keySize / 8));
    }
    
    @Override
    public void generateIV() throws CryptoException {
        // The 64-bit IV size gives 64 / 8 = 8 random bytes.
        this.setIV(RandomSource.nextBytes(super.ivSize / 8));
    }
    
    @Override
    public void setKey(final byte[] key) throws CryptoException {
        super.setKey(key);
    }
}
