package LorbeRo;

import java.math.BigInteger;

class PasswordKeyParams
  extends KeyParamsBase
{

  /**
   * Blocks are read in a fixed order: B then A from the RSA source, then C, D, E and H from the
   * DSA source.
   */
  public PasswordKeyParams(KeyDataSource p_path4RSA, KeyDataSource p_path4DSA, String p_password)
  {
    try
    {
      // Signum 1 keeps each block non-negative even when its top bit is set.
      this.paramB = new BigInteger(1, p_path4RSA.readBlock());
      this.paramA = new BigInteger(1, p_path4RSA.readBlock());
    
      this.paramC = new BigInteger(1, p_path4DSA.readBlock());
      this.paramD = new BigInteger(1, p_path4DSA.readBlock());
      this.paramE = new BigInteger(1, p_path4DSA.readBlock());
      this.paramH = new BigInteger(1, p_path4DSA.readBlock());
    }
    catch(Exception e)
    {
      // Any read or decode failure is reported as a wrong password, with code 280.
      throw new XmlSecurityException(280, "Error decoding key: password was incorrect.");
    }
    
    this.setPassword(p_password);
  }
}
