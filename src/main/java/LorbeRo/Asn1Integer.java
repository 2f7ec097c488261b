package LorbeRo;

/**
 * An INTEGER (tag 2) kept as its content bytes.
 */
class Asn1Integer extends BerElement {
    Asn1Integer() {
        tag = 2;
    }
}
