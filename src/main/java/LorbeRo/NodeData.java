package LorbeRo;

/**
 * Name data of a PathNode: qualified name, prefix, local name and namespace URI.
 */
class NodeData {
	String localName;
	String namespace;
	String prefix;
	String name;

	NodeData() {
		this("", "", "", "");
	}

	NodeData(String localName, String namespace, String prefix, String name) {
		this.localName = localName;
		this.namespace = namespace;
		this.prefix = prefix;
		this.name = name;
	}

	/** The name is "prefix:localName", or localName without a prefix. */
	NodeData(String localName, String namespace, String prefix) {
		this(localName, namespace, prefix, prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName);
	}

	NodeData(NodeData other) {
		this(other.localName, other.namespace, other.prefix, other.name);
	}

	/** Sets the qualified name and splits it into prefix and local name. */
	void setName(String value) {
		name = value;
		int i = value.indexOf(':');
		prefix = i < 0 ? "" : value.substring(0, i);
		localName = value.substring(i + 1);
	}

	/**
	 * Matches the qualified name, or "namespace/localName" as PathNode.selectFrom builds it for a
	 * prefixed step.
	 */
	boolean matches(String test) {
		if (test.equals(name)) {
			return true;
		}
		String ns = namespace.endsWith("/") ? namespace : namespace + "/";
		return namespace.length() > 0 && test.equals(ns + localName);
	}
}
