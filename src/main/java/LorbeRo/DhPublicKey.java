/*
 * Builds a Diffie-Hellman public key: it reads the modulus and then the generator from der as
 * unsigned integers and sets the public value from dhpub. Any failure while reading becomes a
 * CompressionException with code 280.
 */
package LorbeRo;

import java.math.BigInteger;

class DhPublicKey
  extends DhKeyBase
{
  public DhPublicKey(KeyReader der, String dhpub)
  {
    try
    {
      this.modulus = new BigInteger(1, der.readBytes());
      this.generator = new BigInteger(1, der.readBytes());
    } catch (Exception e) {
      throw new CompressionException(280, "Error decoding key: password was incorrect.");
    }

    setPublicValue(dhpub);
  }
}
