/*
 * Builds a tree of JsonElements from JsonReader events. load runs a reader with this parser as its
 * listener, the start and end callbacks keep a stack of the values still open, and select returns
 * the root once parsing has finished. A tolerant parser runs the reader with validation off.
 */
package LorbeRo;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Parses a JSON text into JsonElements; the document's root is named "json".
 */
public class JsonParser implements JsonReaderListener {
    private boolean tolerant;
    private JsonElement root;
    /**
     * Values started but not yet ended, innermost last; a scalar's text goes to the last one.
     */
    private final Vector<JsonElement> open = new Vector<JsonElement>();

    public JsonParser(Object owner, Object lock) {
    }

    /**
     * A tolerant parser ignores text after the document's value.
     */
    public void setTolerant(boolean tolerant) {
        this.tolerant = tolerant;
    }

    public void load(String text) throws RsbException {
        JsonReader reader = new JsonReader();
        reader.setHandler(this);
        reader.setValidating(!tolerant);
        reader.parse(text);
    }

    /**
     * Only the root path "/" is selected.
     */
    public JsonElement select(String path) throws RsbException {
        if (root == null || !path.equals("/")) {
            throw new RsbException("json", "No element at " + path + ".");
        }
        return root;
    }

    public void onStartJsonValue(String name) {
        JsonElement e = new JsonElement(name);
        if (open.isEmpty()) {
            root = e;
        } else {
            open.lastElement().children.add(e);
        }
        open.add(e);
    }

    public void onEndJsonValue(String name) {
        JsonElement e = open.remove(open.size() - 1);
        if (!open.isEmpty()) {
            JsonElement parent = open.lastElement();
            // A parent ends one level above its deepest child. For {"a":{"b":1}}, b keeps the
            // level it was created with, a gets b's level plus one, and the root gets a's plus
            // one.
            parent.level = Math.max(parent.level, e.level + 1);
        }
    }

    public void onCharacters(byte[] bytes) {
        open.lastElement().value = new String(bytes, StandardCharsets.UTF_8);
    }
}
