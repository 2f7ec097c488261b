package LorbeRo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Byte array helpers. Numbers are written most significant byte first; a null or empty charset
 * means UTF-8.
 */
class ByteUtils {
	static byte[] copy(byte[] bytes, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(bytes, offset, result, 0, length);
		return result;
	}

	private static Charset charset(String name) {
		try {
			return name == null || name.length() == 0 ? StandardCharsets.UTF_8 : Charset.forName(name);
		} catch (IllegalArgumentException ex) {
			throw new BufferException(280, "Unsupported charset: " + name);
		}
	}

	static byte[] getBytes(String str, String charset) {
		return str.getBytes(charset(charset));
	}

	static String decodeString(byte[] bytes, int offset, int length, String charset) {
		return new String(bytes, offset, length, charset(charset));
	}

	static byte[] intToBytes(int value) {
		return longToBytes(value, 4);
	}

	/** The low size bytes of value. */
	static byte[] longToBytes(long value, int size) {
		byte[] result = new byte[size];
		for (int i = size - 1; i >= 0; i--, value >>= 8) {
			result[i] = (byte) value;
		}
		return result;
	}

	/** One char per byte (ISO-8859-1). */
	static String toDisplayString(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
	}
}
