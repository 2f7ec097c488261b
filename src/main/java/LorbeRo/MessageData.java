package LorbeRo;

/**
 * Asn1Value under the name its callers use.
 */
interface MessageData extends Asn1Value {
}
