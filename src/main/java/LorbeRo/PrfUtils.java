/*
 * Wraps a JDK Mac in a Prf by its algorithm name, keys it, and finishes it. Errors from the JDK
 * come back as CryptoException.
 */
package LorbeRo;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates a Prf for a JDK Mac name such as HMACSHA1 or HMACSHA256.
 */
class PrfUtils {
  static Prf create(String algorithm) throws CryptoException {
    try {
      return new Prf(Mac.getInstance(algorithm));
    } catch (GeneralSecurityException e) {
      throw new CryptoException("Unsupported algorithm: " + algorithm);
    }
  }

  // In bits.
  static int getMacLength(Prf prf) {
    // Mac.getMacLength counts bytes, so a 20-byte HMACSHA1 result gives 160.
    return prf.mac.getMacLength() * 8;
  }

  static void initKey(Prf prf, byte[] key) throws CryptoException {
    try {
      // The key is tagged with the Mac's own algorithm name, so it fits this Mac.
      prf.mac.init(new SecretKeySpec(key, prf.mac.getAlgorithm()));
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      throw new CryptoException(e.getMessage());
    }
  }

  static byte[] finish(Prf prf) {
    // doFinal also resets the Mac, so the same key can start a new run.
    return prf.mac.doFinal();
  }
}
