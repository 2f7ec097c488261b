/*
 * Computes an HMAC-MD5 over data with the key passed to the constructor, building a new Mac for
 * each call, and rethrows any JCA failure as a BufferException with its message.
 */
package LorbeRo;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 with a fixed key, as CRAM-MD5 uses.
 */
class Hmac {
    private final byte[] key;

    Hmac(byte[] key) {
        this.key = key;
    }

    byte[] compute(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new BufferException(e.getMessage());
        }
    }
}
