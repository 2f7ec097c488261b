package LorbeRo;

/**
 * CipherSpec with the IV size, rounds and iterations of its subclass, which makes a random IV
 * through generateIV.
 */
public abstract class SymmetricCipher extends CipherSpec {
  protected int ivSize;
  protected int rounds;
  protected int iterations;

  public abstract void generateIV() throws CryptoException;

  public void generateIv() throws CryptoException {
    generateIV();
  }

  public void setIV(byte[] iv) throws CryptoException {
    setIv(iv);
  }
}
