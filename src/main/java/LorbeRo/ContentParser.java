package LorbeRo;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML content given in parts. Once the content so far is a whole document, its elements and
 * their attributes go to the handler in document order. An element can be chosen as the root by name;
 * the error code and message are the texts of its code and message children (an OData error body).
 * The options are kept in the statement's settings.
 */
class ContentParser {
	private final ContentHandler handler;
	private final Item settings;
	private final StringBuilder content = new StringBuilder();
	private Document document;
	private Element root;
	private String rootName = "";
	private String elementName = "";
	private String attributeName = "";
	private boolean dirty;

	ContentParser(ContentHandler handler, Item settings) {
		this.handler = handler;
		this.settings = settings;
	}

	/** Drops the content. */
	void clear() {
		content.setLength(0);
		document = null;
	}

	/** Drops the content, the root and the names last seen. */
	void reset() {
		clear();
		root = null;
		rootName = elementName = attributeName = "";
		dirty = false;
	}

	void append(String text) {
		content.append(text);
		dirty = true;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			document = builder.parse(new InputSource(new StringReader(content.toString())));
		} catch (Exception e) {
			return; // not yet a whole document
		}
		fire(document.getDocumentElement(), "");
		if (!isCacheContent()) content.setLength(0);
	}

	private void fire(Element e, String path) {
		path += "/" + e.getTagName();
		elementName = e.getLocalName();
		handler.onElement(path, Node.ELEMENT_NODE, e.getLocalName(), e.getPrefix());
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			attributeName = attributes.item(i).getNodeName();
			handler.onAttribute(attributeName, attributes.item(i).getNodeValue());
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) fire((Element) n, path);
		}
	}

	/** The first element of that local or qualified name in the content, or null. */
	private Element find(String name) {
		if (document == null) return null;
		NodeList found = document.getElementsByTagNameNS("*", name);
		if (found.getLength() == 0) found = document.getElementsByTagName(name);
		return found.getLength() == 0 ? null : (Element) found.item(0);
	}

	/** Whether the content has an element of that name. */
	boolean accepts(String name) {
		return find(name) != null;
	}

	void setRootName(String name) {
		rootName = name;
		root = find(name);
	}

	String getRootName() {
		return rootName;
	}

	String getElementName() {
		return elementName;
	}

	String getAttributeName() {
		return attributeName;
	}

	private Element root() {
		return root != null ? root : document == null ? null : document.getDocumentElement();
	}

	/** The local names of the root's child elements. */
	Vector getPropertyNames() {
		Vector<String> names = new Vector<String>();
		for (Node n = root() == null ? null : root().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) names.add(n.getLocalName());
		}
		return names;
	}

	private String childText(String name) {
		for (Node n = root() == null ? null : root().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getLocalName().equals(name)) return n.getTextContent().trim();
		}
		return "";
	}

	String getErrorCode() {
		return childText("code");
	}

	String getErrorMessage() {
		return childText("message");
	}

	boolean isDirty() {
		return dirty;
	}

	void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	private boolean flag(String name, boolean defaultValue) {
		return StringUtils.parseBoolean(settings.getValue(name), defaultValue);
	}

	private void setFlag(String name, boolean value) {
		settings.setValue(name, String.valueOf(value));
	}

	/** Keep the content after a whole document is parsed (so later parts add to it). */
	boolean isCacheContent() {
		return flag("CacheContent", true);
	}

	void setCacheContent(boolean value) {
		setFlag("CacheContent", value);
	}

	boolean isWrapping() {
		return flag("Wrapping", true);
	}

	void setWrapping(boolean value) {
		setFlag("Wrapping", value);
	}

	boolean isIgnoreExtraChars() {
		return flag("IgnoreExtraChars", false);
	}

	void setIgnoreExtraChars(boolean value) {
		setFlag("IgnoreExtraChars", value);
	}

	boolean isFireEventsOnBrackets() {
		return flag("FireEventsOnBrackets", false);
	}

	void setFireEventsOnBrackets(boolean value) {
		setFlag("FireEventsOnBrackets", value);
	}

	boolean isFireCharactersByXText() {
		return flag("FireCharactersByXText", false);
	}

	void setFireCharactersByXText(boolean value) {
		setFlag("FireCharactersByXText", value);
	}
}
