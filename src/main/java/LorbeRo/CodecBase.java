package LorbeRo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * BerElement under the name its callers use, with shared byte and text conversions. The default charset is UTF-8.
 */
class CodecBase extends BerElement {
	/** A line break followed by folding whitespace; FOLD goes in front of SPACE or TAB. */
	static final byte[] FOLD = { '\r', '\n' };
	static final byte[] SPACE = { ' ' };
	static final byte[] TAB = { '\t' };

	static long parseLong(String s) {
		return Long.parseLong(s.trim());
	}

	static byte[] copy(byte[] bytes) {
		return bytes == null ? null : bytes.clone();
	}

	static byte[] toBytes(String str) {
		return str.getBytes(StandardCharsets.UTF_8);
	}

	static String toText(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	static byte[] encodeString(String str, String charset) throws CodecException {
		try {
			return str.getBytes(Charset.forName(charset));
		} catch (IllegalArgumentException ex) {
			throw new CodecException(280, "Unsupported charset: " + charset);
		}
	}

	static byte[] encodeDefault(String str) {
		return toBytes(str);
	}

	/** Unsupported charsets throw an IllegalArgumentException. */
	static String decodeString(byte[] bytes, int offset, int length, String charset) {
		return new String(bytes, offset, length, Charset.forName(charset));
	}

	static String decodeString(byte[] bytes, String charset) {
		return decodeString(bytes, 0, bytes.length, charset);
	}

	static String decodeDefault(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length, StandardCharsets.UTF_8);
	}

	static String decodeDefault(byte[] bytes) {
		return toText(bytes);
	}

	/** Null-safe: two nulls are equal. */
	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
