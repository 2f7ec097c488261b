package LorbeRo;

/**
 * An extension kept as its tag and content bytes.
 */
class ExtensionItem extends CodecBase2 {
}
