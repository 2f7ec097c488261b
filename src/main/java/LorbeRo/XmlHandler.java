/*
 * Callback interface for XML events, each called as a parser meets it.
 */
package LorbeRo;

/**
 * Receives the events of an XmlParser.
 */
public interface XmlHandler {

    /**
     * XmlParser passes each character chunk encoded as UTF-8.
     */
    void onCharacters(byte[] characters);

    void onComment(String comment);

    void onEntity(String entity);

    void onLocation(int line, String column);

    void onDoctype(String text, String[] systemLiterals);

    void onText(String text);

    void onDocument(String document);

    void onRawText(String text);

    void onProcessingInstruction(String target, String data);

    void onAttribute(String name, String value);

    /**
     * XmlParser passes true here and false to onEndElement.
     */
    void onStartElement(String uri, String localName, String qName, boolean isStartTag);

    void onEndElement(String uri, String localName, String qName, boolean isStartTag);
}
