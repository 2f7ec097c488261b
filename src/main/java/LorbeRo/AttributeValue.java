package LorbeRo;

/**
 * An attribute value kept as its tag and content bytes.
 */
class AttributeValue extends CodecBase2 {
}
