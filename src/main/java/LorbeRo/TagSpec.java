package LorbeRo;

/**
 * Asn1Value under the name its callers use.
 */
interface TagSpec extends Asn1Value {
}
