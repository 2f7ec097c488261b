package LorbeRo;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * Static text codecs selected by format number. Format 8 is hexadecimal.
 */
final class Base64Codec {
	static byte[] encode(int format, byte[] data) {
		checkFormat(format);
		return toBytes(HexFormat.of().withUpperCase().formatHex(data));
	}

	static byte[] decode(int format, byte[] data) {
		checkFormat(format);
		return HexFormat.of().parseHex(toText(data));
	}

	private static void checkFormat(int format) {
		if (format != 8)
			throw new IllegalArgumentException("Unsupported codec format: " + format);
	}

	static String toText(byte[] data) {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}
}
