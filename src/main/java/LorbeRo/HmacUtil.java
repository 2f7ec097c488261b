/*
 * Computes an HMAC over a 64-byte block: prepareKey produces the padded key that hmac expects, and
 * hmac hashes the inner pad plus the text, then the outer pad plus that inner digest.
 */
package LorbeRo;

import java.security.MessageDigest;

class HmacUtil
{
  /**
   * Reads key[0..63] directly, so key must be at least 64 bytes long, as the result of prepareKey
   * is.
   */
  static byte[] hmac(MessageDigest digester, byte[] key, byte[] text)
  {
    byte[] ipad = new byte[64];
    for (int i = 0; i < ipad.length; i++) ipad[i] = ((byte)(key[i] ^ 0x36));

    byte[] opad = new byte[64];
    for (int i = 0; i < ipad.length; i++) opad[i] = ((byte)(key[i] ^ 0x5C));

    byte[] step1 = new byte[ipad.length + text.length];
    System.arraycopy(ipad, 0, step1, 0, 64);
    System.arraycopy(text, 0, step1, 64, text.length);
    byte[] step2 = digester.digest(step1);

    byte[] step3 = new byte[opad.length + step2.length];
    System.arraycopy(opad, 0, step3, 0, 64);
    System.arraycopy(step2, 0, step3, 64, step2.length);
    return digester.digest(step3);
  }

  static byte[] prepareKey(MessageDigest digester, byte[] key) throws BufferException
  {
    // Keys longer than 64 bytes are hashed first; shorter keys are zero-padded to 64 bytes.
    if (key.length > 64) key = digester.digest(key);

    byte[] ret = new byte[64];
    System.arraycopy(key, 0, ret, 0, Math.min(64, key.length));

    return ret;
  }
}
