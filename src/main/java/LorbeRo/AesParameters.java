/*
 * Describes a cipher with 128-bit blocks and IVs and a 256-bit default key, within a 128–256-bit
 * range in 64-bit steps, and builds CbcEncryptor and CbcDecryptor transforms from the modes set
 * here.
 */
package LorbeRo;

public class AesParameters extends CipherSpecBase 
{
	public AesParameters() {
		keySizes   = new KeySizeRange[]{ new KeySizeRange(128, 256, 64) };
		blockSizes = new KeySizeRange[]{ new KeySizeRange(128, 128, 0) };
		blockBits        = 128;
		ivBits           = 128;
		keyBits          = 256;
		cipherMode = 1;
		blockMode = 1;
	}
	
	@Override
	public void initKey() throws CryptoException {
		// keyBits / 8 turns 256 bits into 32 random bytes; changing keyBits changes the generated
		// key length.
		setKey(RandomSource.nextBytes(keyBits / 8));
	}
	
	@Override
	public void initIv() throws CryptoException {
		setIv(RandomSource.nextBytes(ivBits / 8));
	}

	
	@Override
	public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new CbcEncryptor(key, iv, cipherMode, blockMode);
	}

	@Override
	public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new CbcDecryptor(key, iv, cipherMode, blockMode);
	}
}
