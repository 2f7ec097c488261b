/*
 * Parses JSON text into a tree of nodes by recursive descent and moves a cursor over that tree by
 * index paths. loadText must run first: it builds root and sets current and xpath, and every
 * reader goes through current. The parsing methods share text and pos, each one moving pos past
 * what it consumed. setXPath always walks from root, so every path is absolute.
 */
package LorbeRo;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over a loaded JSON document, with the paths of XmlNavigator: "/" is the root value,
 * "/[2]" its second member or element. Array elements carry the array's name.
 */
public class JsonNavigator {

    private static class JsonNode {
        String name;
        String value = "";
        List<JsonNode> children = new ArrayList<JsonNode>();
    }

    private JsonNode root;
    private JsonNode current;
    private String xpath = "/";
    private String text;
    private int pos;

    public void loadText(String json) throws RsbException {
        text = json;
        pos = 0;
        try {
            // The root value is named "json". Text that ends too early fails inside charAt, and
            // that failure is caught below.
            root = parseValue("json");
            skip();
            if (pos != text.length()) {
                throw new RsbGeneralException("Unexpected text after the JSON value at " + pos);
            }
        }
        catch (IndexOutOfBoundsException | NumberFormatException ex) {
            throw new RsbGeneralException("Invalid JSON near position " + pos);
        }
        current = root;
        xpath = "/";
    }

    public void setXPath(String path) throws RsbException {
        JsonNode node = root;
        for (String step : path.split("/")) {
            if (step.length() == 0) {
                continue;
            }
            // Indices are 1-based, so "/[2]/[1]" is the first child of the root's second child. A
            // step not written as "[n]" gets index 0 and fails the range check.
            int index = step.matches("\\[\\d+\\]") ? Integer.parseInt(step.substring(1, step.length() - 1)) : 0;
            if (index < 1 || index > node.children.size()) {
                throw new RsbGeneralException("No JSON value at " + path);
            }
            node = node.children.get(index - 1);
        }
        current = node;
        // The path is kept as given, so getXPath returns the caller's spelling.
        xpath = path;
    }

    public String getXPath() {
        return xpath;
    }

    public String getName() {
        return current.name;
    }

    /**
     * A string's text, a number's or literal's spelling; "" for objects and arrays.
     */
    public String getValue() {
        return current.value;
    }

    public int getChildCount() {
        return current.children.size();
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private JsonNode parseValue(String name) {
        skip();
        JsonNode node = new JsonNode();
        node.name = name;
        char c = text.charAt(pos);
        if (c == '{' || c == '[') {
            pos++;
            skip();
            char close = c == '{' ? '}' : ']';
            while (text.charAt(pos) != close) {
                // Array elements take the array's name, so in {"a":[1,2]} both elements are named
                // "a".
                String childName = name;
                if (c == '{') {
                    childName = parseString();
                    skip();
                    expect(':');
                }
                node.children.add(parseValue(childName));
                skip();
                if (text.charAt(pos) == ',') {
                    pos++;
                    skip();
                } else if (text.charAt(pos) != close) {
                    throw new RsbGeneralException("Expected ',' or '" + close + "' at " + pos);
                }
            }
            pos++;
        } else if (c == '"') {
            node.value = parseString();
        } else {
            int start = pos;
            // A bare value ends at a comma, a closing bracket or whitespace. The regex below then
            // accepts only true, false, null or a number.
            while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            node.value = text.substring(start, pos);
            if (!node.value.matches("true|false|null|-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
                throw new RsbGeneralException("Invalid JSON value '" + node.value + "' at " + start);
            }
        }
        return node;
    }

    private void expect(char c) {
        if (text.charAt(pos++) != c) {
            throw new RsbGeneralException("Expected '" + c + "' at " + (pos - 1));
        }
    }

    private String parseString() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        // Characters are read until an unescaped quote. Running out of text throws from charAt.
        for (char c = text.charAt(pos++); c != '"'; c = text.charAt(pos++)) {
            if (c == '\\') {
                c = text.charAt(pos++);
                if (c == 'u') {
                    c = (char)Integer.parseInt(text.substring(pos, pos + 4), 16);
                    pos += 4;
                } else {
                    int k = "bfnrt".indexOf(c);
                    // Escapes outside bfnrt stand for the character itself, so \", \\ and \/ give
                    // ", \ and /.
                    c = k >= 0 ? "\b\f\n\r\t".charAt(k) : c;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
