/*
 * Base for symmetric cipher settings that holds key, IV and sizes. It checks key and block sizes
 * against the keySizes and blockSizes ranges a subclass supplies, and hands key and IV to the
 * subclass's encryptor and decryptor factories. getEncryptor first fills in a missing IV and then
 * a missing key through the subclass generators. getDecryptor passes whatever is set, including
 * null.
 */
package LorbeRo;

public abstract class CipherSpec {
    protected int keySize;
    protected int blockSize;
    protected int effectiveKeySize;
    protected byte[] key = null;
    protected byte[] iv = null;
    protected KeySizeRange[] keySizes;
    protected KeySizeRange[] blockSizes;
    protected int feedbackSize;
    protected int tagSize;

    public CipherSpec() {
    }

    public int getKeySize() {
        return keySize;
    }

    public void setKeySize(int size) throws CryptoException {
        if( !isKeySizeValid( size ) )
            throw new CryptoException("Key size is not valid for this algorithm.");
        keySize = size;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int size) throws CryptoException {
        if( !isBlockSizeValid( size ) )
            throw new CryptoException("Block size is not valid for this algorithm.");
        blockSize = size;
    }

    public void setEffectiveKeySize(int size) {
        effectiveKeySize = size;
    }

    public void setKey(byte[] k) throws CryptoException {
        // Records the key length in bits as the effective size but leaves keySize unchanged; the
        // array is cloned, so later edits by the caller have no effect.
        setEffectiveKeySize( k.length * 8 );
        key = k.clone();
    }

    public void setIv(byte[] iv) throws CryptoException {
        // The IV length in bits must be an allowed block size, otherwise the CryptoException is
        // thrown before the IV is stored.
        setBlockSize( iv.length * 8 );
        this.iv = iv.clone();
    }

    public void setFeedbackSize(int feedbackSize) {
        this.feedbackSize = feedbackSize;
    }

    public void setTagSize(int tagSize) {
        this.tagSize = tagSize;
    }

    public CryptoTransform getEncryptor() throws CryptoException {
        if( iv == null )
            generateIv();
        if( key == null )
            generateKey();
        return createEncryptor(key, iv );
    }

    public CryptoTransform getDecryptor() throws CryptoException {
        return createDecryptor(key, iv );
    }

    public abstract void generateIv() throws CryptoException;

    public abstract void generateKey() throws CryptoException;

    public abstract CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException;

    public abstract CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

    /**
     * Walks each range from min in steps of skip until it reaches max, so 128 to 256 by 64 accepts
     * 128, 192 and 256. Reads keySizes, which a subclass must set first.
     */
    public boolean isKeySizeValid( int size ) {
        for( int i = 0; i < keySizes.length; i++ ) {
            KeySizeRange g = keySizes[i];
            for( int n = g.getMinSize(); ; n += g.getSkipSize() ) {
                if( n == size ) return true;
                if( n == g.getMaxSize() ) break;
            }
        }
        return false;
    }

    private boolean isBlockSizeValid( int size ) {
        for( int i = 0; i < blockSizes.length; i++ ) {
            KeySizeRange g = blockSizes[i];
            // Steps from min to max inclusive. For example, 64 to 256 in steps of 64 accepts 64,
            // 128, 192 and 256. A skip of 0 allows only min.
            for( int n = g.getMinSize(); n <= g.getMaxSize(); n += Math.max( g.getSkipSize(), 1 ) ) {
                if( n == size ) return true;
            }
        }
        return false;
    }
}
