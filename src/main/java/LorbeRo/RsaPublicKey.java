package LorbeRo;

/**
 * An RSAPublicKey: a SEQUENCE (tag 48) of the modulus and the public exponent.
 */
class RsaPublicKey extends CodecBase2 {
    Asn1Integer modulus = new Asn1Integer();
    Asn1Integer exponent = new Asn1Integer();

    RsaPublicKey() {
        tag = 48;
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        pos = modulus.parse(data, pos);
        if (!modulus.complete)
            return pos;
        pos = exponent.parse(data, pos);
        if (!exponent.complete)
            return pos;
        return endContent(data, pos);
    }
}
