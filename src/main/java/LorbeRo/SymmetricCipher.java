package LorbeRo;

/**
 * CipherSpec with the IV size, cipher mode and block mode of its subclass, which makes a random IV
 * through generateIV.
 */
public abstract class SymmetricCipher extends CipherSpec {
  protected int ivSize;
  protected int cipherMode;
  protected int blockMode;

  public abstract void generateIV() throws CryptoException;

  public void generateIv() throws CryptoException {
    generateIV();
  }

  public void setIV(byte[] iv) throws CryptoException {
    setIv(iv);
  }
}
