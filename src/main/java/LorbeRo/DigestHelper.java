/*
 * Derives key and IV bytes from a secret and a string salt using a named digest. deriveInto sizes
 * one output to fit both arrays and splits it. deriveKey either hands names containing hmac to a
 * PBKDF2 generator or chains plain hashes round by round. Settings default to MD5, an empty salt
 * and an empty secret.
 */
package LorbeRo;

public class DigestHelper {
    private static byte[] EMPTY = new byte[0];
    private String digestName = "MD5";
    private String salt = "";
    private byte[] secret = new byte[0];

    public void setDigestName(String digestName) {
        this.digestName = digestName;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setSecret(byte[] secret) {
        // Stores the array itself, not a copy.
        this.secret = secret;
    }

    public void derive( int iterations, byte[] key, byte[] iv ) throws CryptoException {
        deriveInto( iterations, key, iv, false );
    }

    /**
     * One derived block fills key and then iv, and either may be null. For example, key of 16
     * and iv of 8 derive 24 bytes, the first 16 going to key.
     */
    public void deriveInto( int iterations, byte[] key, byte[] iv, boolean reverse ) throws CryptoException {
        int len = 0;
        if( key != null ) len += key.length;
        if( iv != null ) len += iv.length;
        byte[] res = deriveKey( iterations, digestName, salt, secret, len, reverse );
        int pos = 0;
        if( key != null ) {
            System.arraycopy( res, pos, key, 0, key.length  );
            pos += key.length;
        }
        if( iv != null ) System.arraycopy( res, pos, iv, 0, iv.length  );
    }

    public static byte[] deriveKey( int iterations, String digestName, String salt, byte[] secret, int len, boolean reverse ) throws CryptoException {
        // HMAC digests are handled by the HMAC key derivation
        if( digestName.toLowerCase().indexOf( "hmac") >= 0 ) {
            Pbkdf2KeyGenerator pkd = new Pbkdf2KeyGenerator();
            pkd.setAlgorithm(digestName);
            // The generator takes its length in bits, so 24 bytes become 192.
            pkd.setKeyLength(len*8);
            pkd.setSalt(StringUtil.toBytes(salt));
            pkd.setIterationCount(iterations);
            pkd.setPassword( secret );
            return pkd.generateKey();
        }

        HashAlgorithm d = HashAlgorithm.getInstance(digestName);
        byte[] sa = EMPTY;
        if(salt != null && salt.length() > 0)
            sa = StringUtil.toBytes(salt);

        if(secret == null)
            secret = EMPTY;

        byte[] result = new byte[len];
        int readPos = 0;
        int writePos = 0;
        byte[] t = EMPTY;
        int counter;
        // Each round hashes the previous block with salt and secret until enough bytes are produced
        for(counter = 0; writePos < len; ++counter) {
            d.reset();
            // In normal order the previous block is hashed before the salt, and in reverse after
            // it. In round zero the block is empty, so both orders hash the same input.
            if(!reverse)
                d.transformBlock(t, 0, t.length, t, 0);
            d.transformBlock(sa, 0, sa.length, sa, 0);
            if(reverse)
               d.transformBlock(t, 0, t.length, t, 0);
            d.transformFinalBlock(secret, 0, secret.length);
            t = HashAlgorithm.finish(d);
            // An iterations value of 1 or less leaves each round's block as a single hash.
            for(int i = 1; i < iterations; ++i) {
                d.reset();
                t = d.computeHash(t);
            }

            // For example, len 24 with the 16-byte MD5 output takes all 16 bytes of round zero and
            // the first 8 of round one. A len of 0 runs no round and returns an empty array.
            readPos = 0;
            while(writePos < len && readPos < t.length)
                result[writePos++] = t[readPos++];
        }
        return result;
    }
}
