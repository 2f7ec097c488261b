package LorbeRo;

/**
 * A mode engine for the XTEA block functions, working on 8-byte blocks.
 */
class XteaModeEngine extends BlockCipherStream
{
  // The key as four 32-bit words
  private int[] keyWords = new int[4];
  // The number of rounds in the TEA cipher
  private int rounds = 32;
 
  /**
   * Create the XteaModeEngine instance with the specified state.
   */
  XteaModeEngine(byte[] key, byte[] iv, int state, int cipherMode, int rounds)
  {
    // The block size is 8 bytes, the same as the IV size.
    super(iv, 8, 8, state, cipherMode);
    
    XteaCipher.loadKey(key, keyWords);
    // Overwrites the default of 32. Decryption must use the same count.
    this.rounds = rounds;
    paddingEnabled = true;
    ivEnabled = true;
  }
  
  /**
   * Process the buffer.
   */
  @Override
  protected void processBlock()  throws Exception
  {
    // Only states 3 and 4 encrypt. Any other state decrypts.
    if(state != 4 && state != 3) XteaCipher.decryptBlock(block, keyWords, rounds);
    else XteaCipher.encryptBlock(block, keyWords, rounds); 
  }
}
