package LorbeRo;

import java.math.BigInteger;

/**
 * The numbers of a key read from key data, and the password it was opened with.
 */
public abstract class KeyParamsBase {
  protected BigInteger paramA;
  protected BigInteger paramB;
  protected BigInteger paramC;
  protected BigInteger paramD;
  protected BigInteger paramE;
  protected BigInteger paramH;
  protected String password;

  public void setPassword(String password) {
    this.password = password;
  }
}
