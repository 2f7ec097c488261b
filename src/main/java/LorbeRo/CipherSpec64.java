/*
 * Describes a cipher with 64-bit blocks and IVs and a fixed 128-bit key, and passes the MAC size
 * and padding mode set here to EncryptTransform and DecryptTransform along with the key and IV.
 */
package LorbeRo;

public class CipherSpec64 extends CipherSpecBase 
{
	private int macSize = 0;
	/**
	 * The constructor never sets this, so both transforms receive 0.
	 */
	private int paddingMode = 0;
		
	public CipherSpec64() {
		keySizes   = new KeySizeRange[]{ new KeySizeRange(128, 128, 0) };
		blockSizes = new KeySizeRange[]{ new KeySizeRange(64, 64, 0) };
		macSize  = 64;
		blockBits = 64;
		ivBits    = 64; 
		keyBits   = 128;
		cipherMode = 1;
		blockMode = 1;
	}

	@Override
	public void initKey() throws CryptoException {
		setKey(RandomSource.nextBytes(keyBits / 8));
	}
	
	@Override
	public void initIv() throws CryptoException {
		// 64 bits gives an 8-byte random IV.
		setIv(RandomSource.nextBytes(ivBits / 8));
	}

	
	@Override
	public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new EncryptTransform(key, iv, cipherMode, blockMode, macSize, paddingMode);
	}

	@Override
	public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new DecryptTransform(key, iv, cipherMode, blockMode, macSize, paddingMode);
	}
}
