/*
 * Base class for holding a private and public key plus a numeric key type, with subclasses
 * reporting their algorithm type. Both keys start null and the key type starts at 0 until a
 * subclass sets them. The shared helper looks up a JCA KeyFactory, using a named provider only
 * when one is given.
 */
package LorbeRo;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

abstract class KeyPairHolder {
    protected PrivateKey privateKey;
    protected PublicKey publicKey;
    protected int keyType;
    
    KeyPairHolder() {
        this.privateKey = null;
        this.publicKey = null;
        this.keyType = 0;
    }
    
    public PrivateKey getPrivateKey() {
        return this.privateKey;
    }
    
    public PublicKey getPublicKey() {
        return this.publicKey;
    }
    
    public int getKeyType() {
        return this.keyType;
    }
    
    public abstract int getAlgorithmType();
    
    protected static KeyFactory getKeyFactory(final String algorithm, final String provider) throws Exception {
        // A null or empty provider name falls back to the default provider search; an unknown
        // provider or algorithm throws from KeyFactory.getInstance.
        if (provider != null && provider.length() > 0) {
            return KeyFactory.getInstance(algorithm, provider);
        }
        return KeyFactory.getInstance(algorithm);
    }
}
