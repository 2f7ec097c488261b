package LorbeRo;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A CBC block-cipher decryptor as XML Encryption uses it: processHeader takes the first block as
 * the IV, decrypt is fed the rest in pieces and strips the padding (last byte = its length) at
 * the end. The kind picks the cipher: 1 AES, 2 TripleDES, 3 DES.
 */
public class TypedPairBase {
  private static final String[] ALGORITHMS = { null, "AES", "DESede", "DES" };

  private String algorithm;
  private int keyLength;
  private byte[] key;
  private Cipher cipher;
  private byte[] pending = new byte[0];

  public TypedPairBase(Object owner, Object lock) {
    this(owner, lock, 0);
  }

  public TypedPairBase(Object owner, Object lock, int kind) {
    algorithm = ALGORITHMS[kind];
  }

  // In bits; the key given to setKey must then have this length.
  public void setKeyLength(int bits) {
    keyLength = bits;
  }

  public void setKey(byte[] key) {
    this.key = key.clone();
  }

  public void processHeader(byte[] iv) {
    try {
      if (keyLength != 0 && key.length * 8 != keyLength)
        throw new XmlSecurityException(611, "The key length is not valid for " + algorithm + ".");
      cipher = Cipher.getInstance(algorithm + "/CBC/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
      pending = new byte[0];
    } catch (GeneralSecurityException e) {
      throw new XmlSecurityException(611, "Cannot decrypt: " + e.getMessage());
    }
  }

  public byte[] decrypt(byte[] data, boolean last) {
    try {
      byte[] out = cipher.update(data);
      byte[] fin = last ? cipher.doFinal() : null;
      byte[] all = concat(concat(pending, out), fin);
      int blockSize = cipher.getBlockSize();
      if (!last) {
        // The last block is kept back: it may end with the padding.
        int keep = Math.min(all.length, blockSize);
        pending = Arrays.copyOfRange(all, all.length - keep, all.length);
        return Arrays.copyOf(all, all.length - keep);
      }
      int pad = all.length == 0 ? 0 : all[all.length - 1] & 0xff;
      if (pad < 1 || pad > blockSize)
        throw new XmlSecurityException(611, "Cannot decrypt: the padding is not valid.");
      return Arrays.copyOf(all, all.length - pad);
    } catch (GeneralSecurityException e) {
      throw new XmlSecurityException(611, "Cannot decrypt: " + e.getMessage());
    }
  }

  private static byte[] concat(byte[] a, byte[] b) {
    if (b == null) return a;
    byte[] r = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }
}
