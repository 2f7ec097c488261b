/*
 * Recursive-descent reader that walks the text once with a single cursor, pos, firing start and
 * end events around every value and one characters event per scalar. parse resets the cursor,
 * reads the value named "json" and, when validating, checks that only whitespace follows. The
 * helpers skip whitespace before they look at a character. Syntax errors are thrown with the
 * cursor's position. Scalars are not checked: the text up to a delimiter is passed on as written.
 */
package LorbeRo;

import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON text and reports it to a JsonReaderListener as nested values (see
 * JsonReaderListener). Only scalars give characters.
 */
public class JsonReader {
    private JsonReaderListener handler;
    private boolean validating;
    private String text;
    private int pos;

    public void setHandler(JsonReaderListener handler) {
        this.handler = handler;
    }

    /**
     * A validating reader also refuses text after the document's value.
     */
    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public void parse(String text) throws RsbException {
        this.text = text;
        pos = 0;
        value("json");
        if (validating && skipSpace() < text.length()) {
            throw error("Unexpected text after the JSON value");
        }
    }

    private void value(String name) {
        handler.onStartJsonValue(name);
        char c = peek();
        if (c == '{') {
            pos++;
            // An empty object gives only its start and end events.
            if (skipSpace() < text.length() && text.charAt(pos) == '}') {
                pos++;
            } else {
                // A trailing comma fails here: in {"a":1,} string() finds '}' and throws "A string
                // was expected".
                do {
                    skipSpace();
                    String member = string();
                    expect(':');
                    // Member names arrive still quoted and escaped, so they are decoded before
                    // they name the child.
                    value(StringUtil.decodeJson(member));
                } while (next(','));
                expect('}');
            }
        } else if (c == '[') {
            pos++;
            if (skipSpace() < text.length() && text.charAt(pos) == ']') {
                pos++;
            } else {
                do {
                    // Elements are named "". In [1,] the closing bracket makes literal() throw "A
                    // value was expected", after this element's start event has already fired.
                    value("");
                } while (next(','));
                expect(']');
            }
        } else {
            String s = c == '"' ? string() : literal();
            handler.onCharacters(s.getBytes(StandardCharsets.UTF_8));
        }
        handler.onEndJsonValue(name);
    }

    private String string() {
        int start = pos;
        if (peek() != '"') {
            throw error("A string was expected");
        }
        pos++;
        while (pos < text.length() && text.charAt(pos) != '"') {
            // A backslash skips the character after it, so \" does not end the string. A backslash
            // as the last character moves pos past the end, which is reported as unterminated.
            pos += text.charAt(pos) == '\\' ? 2 : 1;
        }
        if (pos >= text.length()) {
            throw error("Unterminated string");
        }
        pos++;
        return text.substring(start, pos);
    }

    private String literal() {
        int start = pos;
        while (pos < text.length() && ",]} \t\r\n".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        if (pos == start) {
            throw error("A value was expected");
        }
        return text.substring(start, pos);
    }

    private char peek() {
        if (skipSpace() >= text.length()) {
            throw error("Unexpected end of the JSON text");
        }
        return text.charAt(pos);
    }

    private boolean next(char c) {
        if (skipSpace() < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) {
            throw error("'" + c + "' was expected");
        }
    }

    private int skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    private RsbException error(String message) {
        return new RsbException("json", message + " at position " + pos + ".");
    }
}
