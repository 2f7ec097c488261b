package LorbeRo;

/**
 * Receives the events of a JsonReader.
 */
public interface JsonReaderListener {

    /**
     * A value starts: the document itself as "json", an object member under its name, an array
     * element as "".
     */
    void onStartJsonValue(String name);

    void onEndJsonValue(String name);

    /**
     * The text of a scalar as written in the document: strings keep their quotes and escapes.
     */
    void onCharacters(byte[] bytes);
}
