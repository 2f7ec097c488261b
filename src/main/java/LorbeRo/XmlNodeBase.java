package LorbeRo;

/**
 * Base of the nodes bound to an element of an XmlNavigator: keeps the namespace URI that owns
 * the node and the navigator's path at the time of binding.
 */
class XmlNodeBase {
	private String owner;
	String path;

	XmlNodeBase(String nsuri, XmlNavigator navigator) {
		owner = nsuri;
		path = navigator.getPath();
	}

	public String getOwner() {
		return owner;
	}
}
