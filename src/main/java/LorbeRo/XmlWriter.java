/*
 * Parses an XML string into a namespace-aware DOM and moves a current-element cursor to the
 * element a slash path names, then reads that element's attributes, text, element-child count or
 * inner markup. `load` must come first, and `setXPath` must succeed before any reader is called,
 * since the readers all go through `current`. `find` walks the path one step at a time from the
 * document node, with `children` listing the matching child elements at each step. Parse and
 * serialization failures are rethrown as `XmlSecurityException` with code 601.
 */
package LorbeRo;

import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document with a current element chosen by a path such as "/KeyInfo/KeyName",
 * "/a/b[2]" (the second b) or "/a/[1]" (the first child element of a). Names match without
 * their namespace prefix.
 */
class XmlWriter {
	/**
	 * Root the path walk in `find` starts from; replaced wholesale by each `load`.
	 */
	private Node document;
	/**
	 * Null after `load` until `setXPath` succeeds, so the readers below would throw
	 * `NullPointerException` if called before it.
	 */
	private Element current;
	private boolean buildDom;

	void setBuildDom(boolean buildDom) {
		this.buildDom = buildDom;
	}

	void load(String xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Namespace awareness makes `getLocalName` return the name without its prefix, which
			// is what path steps are compared against.
			f.setNamespaceAware(true);
			document = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			// Dropped because the old element belongs to the previous document.
			current = null;
		} catch (Exception ex) {
			throw new XmlSecurityException(601, "Cannot parse XML: " + CompressionException.describe(ex));
		}
	}

	boolean hasXPath(String path) {
		return find(path) != null;
	}

	void setXPath(String path) {
		Element e = find(path);
		if (e == null)
			throw new XmlSecurityException(601, "XPath not found: " + path);
		current = e;
	}

	int getChildCount() {
		// Counts only element children; text and comment nodes are skipped by `children`.
		return children(current, null).length;
	}

	/** The attribute of the current element, or "" when it has none by that name. */
	String getAttribute(String name) {
		return current.getAttribute(name);
	}

	String getText() {
		return current.getTextContent();
	}

	/** The markup inside the current element. */
	String getInnerXml() {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// The declaration is omitted because each child is transformed on its own and would
			// otherwise get one apiece.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling())
				t.transform(new DOMSource(n), new StreamResult(out));
			return out.toString();
		} catch (Exception ex) {
			throw new XmlSecurityException(601, CompressionException.describe(ex));
		}
	}

	private Element find(String path) {
		Node node = document;
		// A leading slash yields an empty first step, which is skipped; for "/a/b[2]" the steps
		// are "", "a", "b[2]", picking the first a under the document and then its second b child.
		for (String step : path.split("/")) {
			// Once a step finds nothing, the later steps are skipped and the result stays null.
			if (node == null || step.isEmpty())
				continue;
			int n = 1, b = step.indexOf('[');
			if (b >= 0) {
				// A non-numeric index makes `parseInt` throw `NumberFormatException`.
				n = Integer.parseInt(step.substring(b + 1, step.indexOf(']')));
				step = step.substring(0, b);
			}
			// A step that is only an index, as in "[1]", has an empty name and matches any child
			// element.
			Element[] list = children(node, step.isEmpty() ? null : step);
			// Indexes are 1-based; 0 or a number past the match count gives null.
			node = n >= 1 && n <= list.length ? list[n - 1] : null;
		}
		// A path with no named steps, such as "/", leaves the document node here, which is not an
		// `Element`, so null is returned.
		return node instanceof Element ? (Element) node : null;
	}

	private static Element[] children(Node parent, String name) {
		java.util.List<Element> list = new java.util.ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Nodes without a local name fall back to the node name; the `instanceof` check below
			// then keeps only elements.
			String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
			if (n instanceof Element && (name == null || local.equals(name)))
				list.add((Element) n);
		}
		return list.toArray(new Element[0]);
	}
}
