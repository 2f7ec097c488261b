/*
 * Block cipher stream that runs each block through XteaCipher2 with a key loaded once into four
 * int words.
 */
package LorbeRo;

class KeyedCipherStream extends BlockCipherStream {
    private int[] keyWords = new int[4];
    
    KeyedCipherStream(final byte[] key, final byte[] data, final int state, final int cipherMode) {
        // The data length is passed for both size arguments of the base stream.
        super(data, data.length, data.length, state, cipherMode);
        // The key is unpacked once here so each processBlock call reuses the same words.
        XteaCipher2.loadKey(key, this.keyWords);
        super.canTransformMultipleBlocks = true;
        super.canReuseTransform = true;
    }
    
    @Override
    protected void processBlock() throws Exception {
        XteaCipher2.transformBlock(super.block, this.keyWords);
    }
}
