package LorbeRo;

/**
 * A field kept as its tag and content bytes.
 */
class ValidityField extends BerElement {
}
