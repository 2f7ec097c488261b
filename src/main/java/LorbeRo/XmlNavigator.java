package LorbeRo;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Walks an XML document: select moves to the element at an XPath, the getters read it.
 */
class XmlNavigator {
	private Document document;
	private Element current;

	void loadText(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			current = document.getDocumentElement();
		} catch (Exception ex) {
			throw new ServerException(303, "Invalid XML: " + ex.getMessage());
		}
	}

	void select(String xpath) {
		Object node;
		try {
			node = XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODE);
		} catch (Exception ex) {
			throw new ServerException(304, "Invalid XPath " + xpath + ": " + ex.getMessage());
		}
		if (!(node instanceof Element)) {
			throw new ServerException(305, "No element at " + xpath);
		}
		current = (Element) node;
	}

	String getValue() {
		return current.getTextContent();
	}

	/** "" when the current element has no such attribute. */
	String getAttribute(String name) {
		return current.getAttribute(name);
	}
}
