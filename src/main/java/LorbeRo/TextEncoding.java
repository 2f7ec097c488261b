package LorbeRo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text to bytes and back in one charset, UTF-8 by default.
 */
class TextEncoding {
	Charset charset = StandardCharsets.UTF_8;

	byte[] encode(String text) {
		return text.getBytes(charset);
	}

	String decode(byte[] data) {
		return new String(data, charset);
	}
}
