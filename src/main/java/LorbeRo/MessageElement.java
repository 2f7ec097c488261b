package LorbeRo;

/**
 * Asn1Payload under the name its callers use.
 */
class MessageElement extends Asn1Payload {
    MessageElement() {
    }

    MessageElement(MessageData sink) {
        super(sink);
    }
}
