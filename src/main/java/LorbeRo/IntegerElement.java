package LorbeRo;

/**
 * Asn1Integer under the name its callers use.
 */
class IntegerElement extends Asn1Integer {
}
