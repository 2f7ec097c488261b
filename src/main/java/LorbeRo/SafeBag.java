package LorbeRo;

/**
 * A SafeBag kept as its tag and content bytes.
 */
class SafeBag extends Asn1Element {
}
