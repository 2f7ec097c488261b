/*
 * Runs a SAX parse and passes starts, ends and text to the listener. Text is collected in pending
 * and given as one escaped chunk just before the next tag. A stack holds one flag per open element
 * that records whether a child element started, and on each end the closed element's flag is left
 * in closedHadChildren for the listener to read. Attributes can be read only inside
 * onStartElement.
 */
package LorbeRo;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML text and reports it to an XmlReaderListener. While an element starts, its
 * attributes can be read; text and attribute values are given in their escaped XML form.
 */
public class XmlReader {
    private XmlReaderListener handler;
    private boolean validating;
    private boolean namespaceAware;
    private Attributes attributes;
    /**
     * Each entry is one open element, and its single flag becomes true once a child element
     * starts.
     */
    private final Vector<boolean[]> open = new Vector<boolean[]>();
    /**
     * Set just before onEndElement. For "<a><b/></a>" it is false at b's end and true at a's; text
     * alone never sets it.
     */
    boolean closedHadChildren;
    private final StringBuilder pending = new StringBuilder();

    public void setHandler(XmlReaderListener handler) {
        this.handler = handler;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    public void parse(String text) throws RsbException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(validating);
            factory.setNamespaceAware(namespaceAware);
            factory.newSAXParser().parse(new InputSource(new StringReader(text)), new DefaultHandler() {
                public void startElement(String uri, String localName, String qName, Attributes atts) {
                    // Flushing first keeps the text in order before the tag that follows it.
                    flushText();
                    if (!open.isEmpty()) {
                        // The parent is marked before the new element's flag, which starts false,
                        // is pushed.
                        open.lastElement()[0] = true;
                    }
                    open.add(new boolean[1]);
                    attributes = atts;
                    handler.onStartElement(uri, prefix(qName), qName, false);
                    // After the start event the getters give "" and 0, and getAttributeName or
                    // getAttributeValue would throw.
                    attributes = null;
                }

                public void endElement(String uri, String localName, String qName) {
                    flushText();
                    // The flag is popped before the callback, so the listener can read it during
                    // onEndElement.
                    closedHadChildren = open.remove(open.size() - 1)[0];
                    handler.onEndElement(uri, prefix(qName), qName, false);
                }

                public void characters(char[] ch, int start, int length) {
                    pending.append(ch, start, length);
                }
            });
        } catch (Exception e) {
            throw new RsbException("xml", "Unable to parse the XML text: " + e.getMessage());
        }
    }

    // The text between two tags is given as one piece.
    private void flushText() {
        if (pending.length() > 0) {
            // SAX has already decoded entities, so encodeXml turns the text back into its escaped
            // form before it is sent as UTF-8 bytes.
            handler.onCharacters(StringUtil.encodeXml(pending.toString()).getBytes(StandardCharsets.UTF_8));
            pending.setLength(0);
        }
    }

    /**
     * The named attribute of the element being started, or "" when it has none.
     */
    public String getAttribute(String name) {
        String v = attributes == null ? null : attributes.getValue(name);
        if (v == null && attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                // If the exact name is absent, any prefixed name ending in ":" plus the name
                // matches; with several matches the last one wins, so "id" finds "x:id".
                if (attributes.getQName(i).endsWith(":" + name)) {
                    v = attributes.getValue(i);
                }
            }
        }
        return v == null ? "" : StringUtil.encodeXml(v);
    }

    public int getAttributeCount() {
        return attributes == null ? 0 : attributes.getLength();
    }

    public String getAttributeName(int index) {
        return attributes.getQName(index);
    }

    public String getAttributeValue(int index) {
        return StringUtil.encodeXml(attributes.getValue(index));
    }

    private static String prefix(String qName) {
        // "x:item" gives "x", and "item" gives "".
        return qName.indexOf(':') < 0 ? "" : qName.substring(0, qName.indexOf(':'));
    }
}
