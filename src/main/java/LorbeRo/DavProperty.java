/*
 * Holds one property as a namespace, name, depth, language, value and type. Only the full
 * constructor sets each field directly; the shorter constructors delegate to it with the namespace
 * "DAV:", depth 0 and empty strings elsewhere. The setters store any value, null included, without
 * checks.
 */
package LorbeRo;

public class DavProperty extends PropertyBase {
    private String name;
    private int depth;
    private String lang;
    private String value;
    private String namespace;
    private String type;
    
    public DavProperty() {
        // Gives an empty name in the "DAV:" namespace, so setName is needed before the property
        // identifies anything.
        this("DAV:", "", 0, "", "", "");
    }
    
    public DavProperty(final String name) {
        this("DAV:", name, 0, "", "", "");
    }
    
    /**
     * Every argument is stored as given; null is neither rejected nor replaced with an empty
     * string.
     */
    public DavProperty(final String namespace, final String name, final int depth, final String lang, final String value, final String type) {
        this.namespace = namespace;
        this.name = name;
        this.depth = depth;
        this.lang = lang;
        this.value = value;
        this.type = type;
    }
    
    public String getType() {
        return this.type;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getNamespace() {
        return this.namespace;
    }
    
    public int getDepth() {
        return this.depth;
    }
    
    public String getLang() {
        return this.lang;
    }
    
    public String getValue() {
        return this.value;
    }
    
    public void setType(final String type) {
        this.type = type;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public void setNamespace(final String namespace) {
        this.namespace = namespace;
    }
    
    public void setDepth(final int depth) {
        this.depth = depth;
    }
    
    public void setLang(final String lang) {
        this.lang = lang;
    }
    
    public void setValue(final String value) {
        this.value = value;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Relies on the superclass clone, so the copy gets the same string references, which
        // cannot change because strings are immutable.
        return super.clone();
    }
}
