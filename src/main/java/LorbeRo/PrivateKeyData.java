/*
 * Reads the private exponent, two primes and the coefficient from four successive readBytes calls.
 * It reports any read failure as a wrong-password BufferException, then stores the password.
 */
package LorbeRo;

import java.math.BigInteger;

class PrivateKeyData extends KeyData {
    public PrivateKeyData(PacketBuffer pbuf, String password) {
        super();
        try {
            // Signum 1 makes each byte array count as a positive magnitude, even when its top bit
            // is set.
            privateExponent = new BigInteger( 1, pbuf.readBytes() );
            primeP = new BigInteger( 1, pbuf.readBytes() );
            primeQ = new BigInteger( 1, pbuf.readBytes() );
            coefficient = new BigInteger( 1, pbuf.readBytes() );
        } catch( Exception e ) {
            throw new BufferException(280, "Error decoding key: password was incorrect.");
        }

        setPassword(password);
    }
}
