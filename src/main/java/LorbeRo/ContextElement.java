package LorbeRo;

/**
 * Asn1Payload under the name its callers use.
 */
class ContextElement extends Asn1Payload {
    ContextElement() {
    }

    ContextElement(TagSpec sink) {
        super(sink);
    }
}
