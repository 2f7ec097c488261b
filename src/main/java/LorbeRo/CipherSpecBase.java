package LorbeRo;

/**
 * CipherSpec whose subclasses give their sizes in bits and make a random key and IV through
 * initKey and initIv.
 */
public abstract class CipherSpecBase extends CipherSpec {
  protected int blockBits;
  protected int ivBits;
  protected int keyBits;
  protected int cipherMode;
  protected int blockMode;

  public abstract void initKey() throws CryptoException;

  public abstract void initIv() throws CryptoException;

  public void generateKey() throws CryptoException {
    initKey();
  }

  public void generateIv() throws CryptoException {
    initIv();
  }
}
