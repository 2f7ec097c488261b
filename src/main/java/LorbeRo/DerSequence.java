package LorbeRo;

/**
 * BerElement under the name its callers use.
 */
class DerSequence extends BerElement {
}
