package LorbeRo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes data given in pieces; setAlgorithm takes 0 for SHA-1, 2 for SHA-256, 4 for SHA-512.
 */
class MessageHasher {
  private boolean hmac;
  private MessageDigest md;
  private byte[] digest;

  MessageHasher(Object owner, Object lock) {
    setAlgorithm(0);
  }

  void setHmac(boolean hmac) {
    this.hmac = hmac;
  }

  void setAlgorithm(int algorithm) {
    try {
      md = MessageDigest.getInstance(algorithm == 0 ? "SHA-1" : algorithm == 2 ? "SHA-256" : "SHA-512");
    } catch (NoSuchAlgorithmException e) {
      throw new XmlSecurityException(602, e.getMessage());
    }
  }

  // The last piece completes the digest.
  void update(byte[] data, boolean last) {
    md.update(data);
    if (last) digest = md.digest();
  }

  byte[] getDigest() {
    return digest;
  }
}
