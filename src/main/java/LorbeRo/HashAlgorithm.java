/*
 * getInstance and forName wrap MessageDigest.getInstance and turn an unknown name into
 * CryptoException. The transform methods and update all feed the one digest, and finish, digest or
 * computeHash end it.
 */
package LorbeRo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A named JDK message digest fed in steps: the transform methods add input (copying it to the
 * output array when that is another place), finish returns the hash of everything added.
 */
public class HashAlgorithm {
  private MessageDigest md;

  private HashAlgorithm(MessageDigest md) {
    this.md = md;
  }

  public static HashAlgorithm getInstance(String name) throws CryptoException {
    try {
      return new HashAlgorithm(MessageDigest.getInstance(name));
    } catch (NoSuchAlgorithmException e) {
      throw new CryptoException("Unsupported hash algorithm: " + name);
    }
  }

  public static HashAlgorithm forName(String name) throws CryptoException {
    return getInstance(name);
  }

  /**
   * MessageDigest.digest resets the object, so input given after finish starts a new hash.
   */
  public static byte[] finish(HashAlgorithm h) {
    return h.md.digest();
  }

  /**
   * Digest bytes times eight, e.g. SHA-256's 32 bytes give 256.
   */
  public int getBitLength() {
    return md.getDigestLength() * 8;
  }

  public int getDigestBits() {
    return getBitLength();
  }

  public void reset() {
    md.reset();
  }

  public void update(byte[] in, int offset, int len) {
    md.update(in, offset, len);
  }

  /**
   * Does not end the hash; finish or digest must still be called.
   */
  public void transformFinalBlock(byte[] in, int offset, int len) {
    update(in, offset, len);
  }

  public int transformBlock(byte[] in, int offset, int len, byte[] out, int outOffset) {
    update(in, offset, len);
    // The copy is skipped when out is null or is the same array at the same offset, where the
    // bytes already lie.
    if (out != null && (out != in || outOffset != offset)) System.arraycopy(in, offset, out, outOffset, len);
    // Returns len, the count of bytes taken.
    return len;
  }

  public int transform(byte[] in, int offset, int len, byte[] out, int outOffset) {
    return transformBlock(in, offset, len, out, outOffset);
  }

  public int processBytes(byte[] in, int offset, int len, byte[] out, int outOffset) {
    return transformBlock(in, offset, len, out, outOffset);
  }

  /**
   * Adds data to whatever was fed before, returns the hash of all of it, then resets.
   */
  public byte[] digest(byte[] data) {
    return md.digest(data);
  }

  public byte[] computeHash(byte[] data) {
    return digest(data);
  }
}
