/*
 * Holds one header name and value, with helpers that extend the value and compare names without
 * regard to case.
 */
package LorbeRo;

public class HttpHeader extends BaseCookie {

    private String name = "";
    private String value = "";

    // Constructors.
    public HttpHeader() {
        this("", "");
    }

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    // Accessor methods.
    public void setName(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }

    public void setValue(String s) {
        value = s;
    }

    public String getValue() {
        return value;
    }

    // Miscellaneous public methods.
    public void appendValue(String v) {
        // A space is inserted only when text is already present: "a" plus "b" gives "a b", while
        // an empty value plus "b" gives "b".
        if (value.length() > 0) {
            value += " ";
        }
        value += v;
    }

    public void appendSpaced(String v, boolean addSpace) {
        // Same as appendValue, but the separating space is added only when addSpace is true.
        if (value.length() > 0 && addSpace) {
            value += " ";
        }
        value += v;
    }

    public boolean matchesName(String name) {
        // A null argument throws NullPointerException, since the call is made on it.
        return name.equalsIgnoreCase(this.name);
    }
}
