/*
 * Loads XML text into a namespace-aware DOM and keeps a current node plus the path used to reach
 * it. setXPath walks positional steps, while select evaluates a full XPath expression. Both
 * replace the node and the path, which getXPath and getPath return alike. The getters read the
 * name, prefix, own text, element-child count and attributes of the current node. loadText must
 * run before any move or read, because document starts as null.
 */
package LorbeRo;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A cursor over a loaded XML document. Paths are written "/[1]/[2]": each step is the position
 * (from 1) of an element among the element children of the previous step; "/" is the document.
 */
public class XmlNavigator {

    private final java.util.Hashtable<String, String> options = new java.util.Hashtable<String, String>();
    private Document document;
    private Node current;
    private String xpath = "/";

    /**
     * Sets "Name=value" and returns ""; reads "Name" and returns its value ("" when unset).
     */
    public String config(String setting) {
        int eq = setting.indexOf('=');
        if (eq < 0) {
            // The lookup lowercases the name but, unlike a set, does not trim it.
            return options.getOrDefault(setting.toLowerCase(), "");
        }
        options.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
        return "";
    }

    public void loadText(String xml) throws RsbException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // Any document that contains a DOCTYPE declaration fails to parse, and the error is
            // rethrown as RsbGeneralException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception ex) {
            throw new RsbGeneralException(ex);
        }
        // Each load puts the cursor back on the document node.
        current = document;
        xpath = "/";
    }

    public void setXPath(String path) throws RsbException {
        Node node = document;
        // A leading "/" gives an empty first step, which is skipped, so "/" and "" both stay on
        // the document. "/[1]/[2]" moves to the root element, then to that element's second
        // element child.
        for (String step : path.split("/")) {
            if (step.length() == 0) {
                continue;
            }
            if (!step.matches("\\[\\d+\\]")) {
                throw new RsbGeneralException("Unsupported XPath step: " + step);
            }
            node = element(node, Integer.parseInt(step.substring(1, step.length() - 1)));
            // current and xpath are assigned only after the loop, so a failed step leaves the
            // cursor where it was.
            if (node == null) {
                throw new RsbGeneralException("No element at " + path);
            }
        }
        current = node;
        xpath = path;
    }

    /**
     * Moves to the element at a standard XPath expression.
     */
    public void select(String path) {
        Object node;
        try {
            // The expression is evaluated against the document rather than current, so relative
            // paths start at the document, and NODE yields the first match in document order.
            node = javax.xml.xpath.XPathFactory.newInstance().newXPath().evaluate(path, document, javax.xml.xpath.XPathConstants.NODE);
        }
        catch (Exception ex) {
            throw new ServerException(304, "Invalid XPath " + path + ": " + ex.getMessage());
        }
        // Attribute or text matches, as well as no match at all, are rejected here.
        if (!(node instanceof org.w3c.dom.Element)) {
            throw new ServerException(305, "No element at " + path);
        }
        current = (Node)node;
        xpath = path;
    }

    /** "" when the current element has no such attribute. */
    public String getAttribute(String name) {
        // current must be an element, so this fails at the document node, for example straight
        // after loadText.
        return ((org.w3c.dom.Element)current).getAttribute(name);
    }

    public String getXPath() {
        return xpath;
    }

    /** The path select moved to; setPath selects one. */
    public String getPath() {
        return xpath;
    }

    public void setPath(String path) {
        select(path);
    }

    private static Node element(Node parent, int position) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Only element children count down the position. A position of 0 goes negative and
            // never reaches 0, so "[0]" finds nothing.
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE && --position == 0) {
                return children.item(i);
            }
        }
        return null;
    }

    public String getName() {
        // The document node has no name of its own and reads as "".
        return current == document ? "" : local(current);
    }

    public String getPrefix() {
        return current.getPrefix() == null ? "" : current.getPrefix();
    }

    /**
     * The element's own text (its text and CDATA children, not its descendants), trimmed.
     */
    public String getValue() {
        StringBuilder sb = new StringBuilder();
        NodeList children = current.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            short type = children.item(i).getNodeType();
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                sb.append(children.item(i).getNodeValue());
            }
        }
        // The trim applies to the joined text: own text "  a " and " c " around a child element
        // gives "a  c".
        return sb.toString().trim();
    }

    public int getChildCount() {
        int count = 0;
        // Each probe rescans the children from the start, so the cost grows with the square of the
        // element-child count.
        while (element(current, count + 1) != null) {
            count++;
        }
        return count;
    }

    private NamedNodeMap attributes() {
        return current.getAttributes();
    }

    public int getAttributeCount() {
        // The document node has no attribute map, so it counts 0.
        return attributes() == null ? 0 : attributes().getLength();
    }

    public String getAttributeName(int index) {
        // In a namespace-aware DOM, xmlns declarations are attributes too, so they are counted and
        // indexed with the others.
        return local(attributes().item(index));
    }

    public String getAttributePrefix(int index) {
        String prefix = ((Attr)attributes().item(index)).getPrefix();
        return prefix == null ? "" : prefix;
    }

    public String getAttributeValue(int index) {
        return attributes().item(index).getNodeValue();
    }

    private static String local(Node node) {
        // Falls back to the node name when the node has no local name.
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }
}
