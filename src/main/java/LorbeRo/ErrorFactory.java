/*
 * Builds script and connection errors whose text comes from Messages, formatted with params, or
 * looks a message up as is.
 */
package LorbeRo;

class ErrorFactory {
	static RsbException create(String source, String s, Object... params) {
		return new RsbException(source, Messages.format(s, params));
	}

	static ConnectionException createException(String source, String s, Object... params) {
		return new ConnectionException(source, Messages.format(s, params));
	}

	static String localize(String s) {
		return Messages.get(s);
	}
}
