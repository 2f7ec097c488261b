/*
 * Builds a SOAP response in memory and writes it to the context's output stream in one pass.
 * Callers add result items, or set a fault, in any order; writeResponse then emits the envelope
 * holding either a method response element with every stored item or, once a fault has been set, a
 * fault element in place of any items. Each item becomes an Item element with one Attr per
 * attribute, giving its name, a namespace declaration for a prefixed name, and each XML-escaped
 * value.
 */
package LorbeRo;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

class SoapResponseWriter implements ResponseWriter {
    /**
     * Copies of the items are kept, so later changes by the caller do not alter what is written.
     */
    private Vector items = new Vector();
    private StringBuffer buffer = new StringBuffer();
    private RsbException fault;
    private XmlNamespaceDecl namespaceDecl = new XmlNamespaceDecl();
    private Hashtable attributes = new Hashtable();
    
    static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    
    private void writeOpenTag(String methodName) {
        // The method element declares a fixed default namespace for the response.
        buffer.append('<').append(methodName).append(" xmlns='").append("http://www.rssbus.com/ns?RsbOps/v2/anonymous/").append("'>");
    }
    
    private void writeEnvelopeStart(ExecutionContext context) {
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        buffer.append("<soap:Envelope xmlns:soap='").append(SOAP_ENVELOPE_NS).append("'>").append("<soap:Body>");
    }
    
    private void writeCloseTag(String methodName) {
        buffer.append("</").append(methodName).append(">");
    }
    
    private void writeEnvelopeEnd() {
        buffer.append("</soap:Body></soap:Envelope>");
    }
    
    public void addItem(ExecutionContext context, ItemData item) throws RsbException {
        items.add(ItemData.copy(item, false));
    }
    
    public void writeResponse(ExecutionContext context) throws RsbException {
        writeEnvelopeStart(context);
        if (fault == null) {
            // The response element name is the current request's method name with "Response"
            // added, for example "GetItemsResponse" for a method named "GetItems".
            String methodName = RequestContext.getMethodName() + "Response";
            writeOpenTag(methodName);
            for (int i = 0; i < items.size(); i++) {
                writeItem((ItemData)items.get(i));
            }
            writeCloseTag(methodName);
        }
        else {
            // A fault replaces the method element entirely, so any stored items are left out.
            writeFault();
        }
        writeEnvelopeEnd();
        flushOutput(context);
    }
    
    private void flushOutput(ExecutionContext context) throws RsbException {
        try {
            byte[] responseBytes = CodecBase.toBytes(buffer.toString());
            OutputStream out = context.outputStream;
            // With no output stream, the built response is not written anywhere and no error is
            // raised.
            if (out != null) {
                out.write(responseBytes);
                out.flush();
            }
        }
        catch (Exception ex) {
            // Any failure during encoding or writing is rethrown as an RsbException carrying the
            // cause's description.
            throw new RsbException("rsb:soap_repsonse", "Unable to write SOAP to the response." + "The write failed because of the following error." + CodecException.describe(ex));
        }
    }
    
    public void setFault(ExecutionContext context, RsbException fault) throws RsbException {
        // Only the last fault set is kept, and it decides what writeResponse emits.
        this.fault = fault;
    }
    
    private void writeItem(ItemData item) throws RsbException {
        buffer.append("<Item>");
        Vector attrs = item.getAttributeNames("*");
        for (int i = 0; i < attrs.size(); i++) {
            buffer.append("<Attr>").append("<Name");
            String attr = (String)attrs.get(i);
            int pos = attr.indexOf(':');
            // Only a colon after the first character counts as a prefix; a name starting with ':'
            // or with no colon gets no namespace declaration.
            if (pos > 0) {
                String prefix = attr.substring(0, pos);
                String ns = item.getNamespace(prefix);
                if (ns == null) {
                    // An unknown prefix still gets a declaration, using a fixed default namespace,
                    // so the prefixed name stays well-formed XML.
                    ns = "http://backend.userland.com/rss2";
                }
                buffer.append(" xmlns:").append(prefix).append("='").append(ns).append("'");
            }
            // Attribute names are written without XML escaping, unlike the values.
            buffer.append(">").append(attr).append("</Name>");
            // Value indexes start at 1; an attribute "dc:title" with two values yields one Name
            // element declaring xmlns:dc, followed by two Value elements.
            for (int j = 1; j <= item.getValueCount(attr); j++) {
                String value = StringUtils.escapeXml(item.getValue(attr, j));
                buffer.append("<Value>").append(value).append("</Value>");
            }
            buffer.append("</Attr>");
        }
        buffer.append("</Item>");
    }
    
    private void writeFault() {
        // The fault string holds the message, a CRLF and the full stack trace, all escaped
        // together.
        String msg = fault.getMessage() + "\r\n" + StringUtils.stackTraceOf(fault);
        buffer.append("<soap:Fault>").append("<faultcode>soap:Server</faultcode>").append("<faultstring>").append(StringUtils.escapeXml(msg)).append("</faultstring>").append("</soap:Fault>");
    }
    
    /**
     * Everything is written by writeResponse, so closing has nothing left to do.
     */
    public void close(ExecutionContext context) throws RsbException {
    }
}
