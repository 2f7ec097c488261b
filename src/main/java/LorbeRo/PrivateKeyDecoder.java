/*
 * Reads an RSA private key from a length-prefixed blob and attaches the given comment.
 */
package LorbeRo;

import java.math.BigInteger;

class PrivateKeyDecoder extends RsaKey {
    public PrivateKeyDecoder(final byte[] blob, final String comment) {
        try {
            final KeyBlobReader reader = new KeyBlobReader(blob);
            // The first field is skipped; the next six are read in the order modulus, public
            // exponent, private exponent, coefficient, prime p and prime q.
            reader.skipString();
            // Signum 1 reads each field as an unsigned big-endian magnitude, so a leading 0x80
            // byte still gives a positive number.
            super.modulus = new BigInteger(1, reader.readBytes());
            super.publicExponent = new BigInteger(1, reader.readBytes());
            super.privateExponent = new BigInteger(1, reader.readBytes());
            super.coefficient = new BigInteger(1, reader.readBytes());
            super.primeP = new BigInteger(1, reader.readBytes());
            super.primeQ = new BigInteger(1, reader.readBytes());
        }
        catch (Exception ex) {
            // Any failure while reading, such as a truncated blob, is reported as error 280 with
            // the same message.
            throw new ServerException(280, "Error decoding key: password was incorrect.");
        }
        // Runs only after all six fields have been decoded.
        this.setComment(comment);
    }
}
