package LorbeRo;

/**
 * BerElement under the name its callers use.
 */
class CodecBase2 extends BerElement {
}
