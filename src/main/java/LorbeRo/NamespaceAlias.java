package LorbeRo;

/**
 * A namespace prefix bound to its URI.
 */
class NamespaceAlias {
	private final String prefix;
	private final String uri;

	NamespaceAlias(String prefix, String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	String getPrefix() {
		return prefix;
	}

	String getUri() {
		return uri;
	}
}
