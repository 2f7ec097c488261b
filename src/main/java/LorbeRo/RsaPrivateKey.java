/*
 * Builds an RSA private key from two length-prefixed blobs: private exponent, two primes and
 * coefficient from the private blob, modulus from the public blob, read in that order; any
 * decoding failure is reported as a wrong password.
 */
package LorbeRo;

import java.math.BigInteger;

class RsaPrivateKey extends RsaKey {

  public RsaPrivateKey(PacketBuffer privateBlob, PacketBuffer publicBlob, String password) {
    try {
      // Signum 1 reads each byte array as unsigned, so a leading high bit does not make the value
      // negative.
      privateExponent = new BigInteger(1, privateBlob.readLengthBytes());
      prime1 = new BigInteger(1, privateBlob.readLengthBytes());
      prime2 = new BigInteger(1, privateBlob.readLengthBytes());
      coefficient = new BigInteger(1, privateBlob.readLengthBytes());
      modulus = new BigInteger(1, publicBlob.readLengthBytes());
    } catch (Exception ex) {
      throw new BufferException(280, "Error decoding key: password was incorrect.");
    }

    setPassword(password);
  }
}
