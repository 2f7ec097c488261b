package LorbeRo;

/**
 * Takes content bytes as they are decoded.
 */
interface Asn1Value {
    void write(byte[] data, int offset, int length);
}
