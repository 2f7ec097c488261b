package LorbeRo;

/**
 * BerElement under the name its callers use.
 */
class TaggedBase extends BerElement {
}
