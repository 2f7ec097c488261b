package LorbeRo;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the rows of an XML table value: each element the path selects is one row, its child
 * elements the row's values. Each row becomes the call's current result, then the listener is told.
 */
public class XmlRowParser {
	private final CallHandler handler;
	private RowListener listener;

	public XmlRowParser(CallHandler handler) {
		this.handler = handler;
	}

	public void setListener(RowListener listener) {
		this.listener = listener;
	}

	public void parse(String data, String xpath) throws RsbException {
		NodeList rows;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Node doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(data)));
			rows = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
		} catch (Exception e) {
			throw new RsbException("500", "The XML table value could not be read: " + e.getMessage());
		}
		for (int i = 0; i < rows.getLength(); i++) {
			for (Node c = rows.item(i).getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c.getNodeType() == Node.ELEMENT_NODE) {
					handler.setOutput(c.getNodeName(), c.getTextContent());
				}
			}
			listener.addRow(handler);
			handler.pushRecord();
		}
	}
}
