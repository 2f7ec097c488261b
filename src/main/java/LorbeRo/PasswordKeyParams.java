/*
 * Builds key parameters by reading two blocks from the first source and four from the second, in
 * that fixed order, each as an unsigned BigInteger, and then sets the password. Any exception
 * during the reads becomes XmlSecurityException 280.
 */
package LorbeRo;

import java.math.BigInteger;

class PasswordKeyParams
  extends KeyParamsBase
{

  public PasswordKeyParams(KeyDataSource rsaSource, KeyDataSource dsaSource, String password)
  {
    try
    {
      this.paramB = new BigInteger(1, rsaSource.readBlock());
      this.paramA = new BigInteger(1, rsaSource.readBlock());
    
      this.paramC = new BigInteger(1, dsaSource.readBlock());
      this.paramD = new BigInteger(1, dsaSource.readBlock());
      this.paramE = new BigInteger(1, dsaSource.readBlock());
      this.paramH = new BigInteger(1, dsaSource.readBlock());
    }
    catch(Exception e)
    {
      throw new XmlSecurityException(280, "Error decoding key: password was incorrect.");
    }
    
    this.setPassword(password);
  }
}
