package LorbeRo;

import java.nio.charset.StandardCharsets;

/**
 * Static text helpers.
 */
class Base64Codec {
	static String substring(String str, int begin, int end) {
		return str.substring(begin, end);
	}

	static byte[] toBytes(String str) {
		return str.getBytes(StandardCharsets.UTF_8);
	}
}
