package LorbeRo;

/**
 * BerElement under the name its callers use.
 */
class Asn1Element extends CodecBase2 {
}
