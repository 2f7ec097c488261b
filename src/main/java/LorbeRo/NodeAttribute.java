package LorbeRo;

/**
 * An attribute of a PathNode; the prefix is "" when there is none.
 */
class NodeAttribute {
	private final String prefix;
	private final String name;
	private final String value;

	NodeAttribute(String prefix, String name, String value) {
		this.prefix = prefix;
		this.name = name;
		this.value = value;
	}

	String getPrefix() {
		return prefix;
	}

	String getName() {
		return name;
	}

	String getValue() {
		return value;
	}
}
