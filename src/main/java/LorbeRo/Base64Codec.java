package LorbeRo;

import java.nio.charset.StandardCharsets;

/**
 * Static text helpers.
 */
class Base64Codec {
	/** The UTF-8 bytes of text. */
	static byte[] decode(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
