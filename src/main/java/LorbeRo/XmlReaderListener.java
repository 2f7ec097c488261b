package LorbeRo;

/**
 * Receives the events of an XmlReader. Names are given as written, with any prefix.
 */
public interface XmlReaderListener {

    void onStartElement(String namespace, String prefix, String name, boolean empty);

    void onEndElement(String namespace, String prefix, String name, boolean empty);

    /**
     * Text as written in the document, entity references not resolved.
     */
    void onCharacters(byte[] bytes);
}
