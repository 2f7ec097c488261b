/*
 * Encodes and decodes a DER sequence with tag 48 that holds an algorithm identifier and a bit
 * string. On decode, the bit string content without its leading byte is parsed as an RSA or DSA
 * key, or kept as is for EC, according to the algorithm OID.
 */
package LorbeRo;

class PublicKeyInfo extends CodecBase2 {
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    BitString publicKeyBits = new BitString();
    CodecBase2 keyImpl = null;

    public PublicKeyInfo() {
        super();
        tag = 48;
    }

    @Override
    public void encode(AsnOutput writer) throws Asn1Exception {
        // Both parts are written into a temporary writer first, so the outer tag can wrap their
        // combined length.
        AsnOutput tmpWriter = new AsnOutput();
        algorithm.encode(tmpWriter);
        publicKeyBits.encode(tmpWriter);
        tmpWriter.wrap(tag);
        writer.write(tmpWriter.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int offset) {
        int next = algorithm.decode(data, offset);
        // Incomplete input stops decoding here and returns the offset reached, leaving keyImpl
        // unset.
        if (!algorithm.complete) {
            return next;
        }
        next = publicKeyBits.decode(data, next);
        if (!publicKeyBits.complete) {
            return next;
        }

        byte[] key = publicKeyBits.data;
        // The leading bit-string byte must be 0. Only the bytes after it are treated as the key.
        if (key[0] != 0) {
            throw new Asn1Exception(225,
                            "Unrecognized public key format.");
        }

        byte[] derKey = new byte[key.length - 1];
        System.arraycopy(key, 1, derKey, 0, derKey.length);

        // These OIDs are the standard identifiers for RSA, DSA and EC public keys. Any other OID
        // is rejected with code 225.
        if (algorithm.oid.value.equals("1.2.840.113549.1.1.1")) {
            keyImpl = new RsaPublicKey();
            keyImpl.decode(derKey, 0);
        } else if (algorithm.oid.value.equals("1.2.840.10040.4.1")) {
            keyImpl = new DsaPublicKey();
            keyImpl.decode(derKey, 0);
        } else if (algorithm.oid.value.equals("1.2.840.10045.2.1")) {
            // EC keys keep the bit string itself
            keyImpl = publicKeyBits;
        } else {
            throw new Asn1Exception(225,
                            "Unrecognized public key format.");
        }

        return finishDecode(data, next);
    }
}
