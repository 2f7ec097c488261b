/*
 * Runs a SAX parse of a string and forwards element starts and ends, character chunks and
 * processing instructions to the handler. The attributes of the latest start are kept in a field,
 * so the getters answer while onStartElement runs. The handler and both flags must be set before
 * parse. Any exception from the parser or the handler is rethrown as ProviderException carrying
 * only its message.
 */
package LorbeRo;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document and reports it to an XmlHandler. While a start element is reported, the
 * attribute getters answer for that element.
 */
public class XmlParser {

    private XmlHandler handler;
    private boolean validating;
    private boolean namespaceAware;
    private Attributes attributes;

    public void setHandler(XmlHandler handler) {
        this.handler = handler;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    public void parse(String xml) throws ProviderException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(this.validating);
            factory.setNamespaceAware(this.namespaceAware);
            // No document type definitions: nothing is fetched or expanded from outside.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
                public void startElement(String uri, String localName, String qName, Attributes atts) {
                    // These attributes stay readable until the next end, including during an
                    // element's text. After a child ends they are null, not the parent's.
                    XmlParser.this.attributes = atts;
                    XmlParser.this.handler.onStartElement(uri, localName, qName, true);
                }

                public void endElement(String uri, String localName, String qName) {
                    XmlParser.this.attributes = null;
                    XmlParser.this.handler.onEndElement(uri, localName, qName, false);
                }

                public void characters(char[] ch, int start, int length) {
                    // SAX may split one run of text, and each piece arrives here as a separate
                    // call.
                    XmlParser.this.handler.onCharacters(new String(ch, start, length).getBytes(StandardCharsets.UTF_8));
                }

                public void processingInstruction(String target, String data) {
                    XmlParser.this.handler.onProcessingInstruction(target, data);
                }
            });
        }
        catch (Exception ex) {
            throw new ProviderException("xml", ex.getMessage());
        }
    }

    /**
     * The named attribute of the current element, or "" when it has none.
     */
    public String getAttribute(String name) {
        String value = this.attributes == null ? null : this.attributes.getValue(name);
        return value == null ? "" : value;
    }

    public int getAttributeCount() {
        return this.attributes == null ? 0 : this.attributes.getLength();
    }

    public String getAttributeName(int index) {
        // Needs a current element: with attributes null after an end, this call throws.
        return this.attributes.getQName(index);
    }

    public String getAttributeValue(int index) {
        return this.attributes.getValue(index);
    }
}
