package LorbeRo;

/** The response of the HTTP request being served. */
class ResponseWrapperFactory {
	/** Null: this program serves no HTTP requests, so _response settings act on nothing. */
	static ResponseWrapper create() {
		return null;
	}
}
