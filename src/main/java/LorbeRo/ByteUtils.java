/*
 * The helpers are independent static functions. The number writers and readLong undo each other,
 * so writeLong or longToBytes followed by readLong with the same size gives back the value as an
 * unsigned number of that many bytes.
 */
package LorbeRo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Byte array helpers. Numbers are written most significant byte first; a null or empty charset
 * means UTF-8.
 */
public class ByteUtils {
	public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	public static byte[] copy(byte[] bytes, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(bytes, offset, result, 0, length);
		return result;
	}

	public static byte[] copyRange(byte[] bytes, int offset, int length) {
		return copy(bytes, offset, length);
	}

	public static byte[] copy(byte[] data) {
		return data.clone();
	}

	public static String normalize(String s) {
		return s == null ? "" : s.trim();
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String hexEncode(byte[] data) {
		// Two uppercase hex digits per byte with no separators, e.g. {0x0A, 0xFF} gives 0AFF.
		return java.util.HexFormat.of().withUpperCase().formatHex(data);
	}

	public static String toHex(int value) {
		return Integer.toHexString(value);
	}

	/** SHA-1 digest, as used for certificate fingerprints. */
	public static byte[] digest(byte[] data) throws java.security.NoSuchAlgorithmException {
		return java.security.MessageDigest.getInstance("SHA-1").digest(data);
	}

	public static byte[] utf8Bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] asciiBytes(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	public static String decodeString(byte[] data, int offset, int len) {
		return decodeString(data, offset, len, null);
	}

	public static byte[] copyOf(byte[] src) {
		return src.clone();
	}

	private static Charset charset(String name) {
		try {
			// Charset.forName throws subclasses of IllegalArgumentException for an illegal or
			// unsupported name; both become BufferException code 280.
			return name == null || name.length() == 0 ? StandardCharsets.UTF_8 : Charset.forName(name);
		} catch (IllegalArgumentException ex) {
			throw new BufferException(280, "Unsupported charset: " + name);
		}
	}

	public static byte[] getBytes(String str, String charset) {
		return str.getBytes(charset(charset));
	}

	public static String decodeString(byte[] bytes, int offset, int length, String charset) {
		return new String(bytes, offset, length, charset(charset));
	}

	public static byte[] intToBytes(int value) {
		return longToBytes(value, 4);
	}

	/** The low size bytes of value. */
	public static byte[] longToBytes(long value, int size) {
		byte[] result = new byte[size];
		// The shift is signed, so a negative value fills with 0xFF: -1 with size 2 gives FF FF;
		// 0x1234 with size 4 gives 00 00 12 34, and with size 1 only 34.
		for (int i = size - 1; i >= 0; i--, value >>= 8) {
			result[i] = (byte) value;
		}
		return result;
	}

	/** Writes the low size bytes of value at off. */
	public static void writeLong(long value, byte[] dst, int off, int size) {
		for (int i = off + size - 1; i >= off; i--, value >>= 8) {
			dst[i] = (byte) value;
		}
	}

	/** The size bytes at off as an unsigned number. */
	public static long readLong(byte[] src, int off, int size) {
		long value = 0;
		// For size 8 with a first byte of 0x80 or more the result is negative; a larger size keeps
		// only the last eight bytes, since earlier ones are shifted out.
		for (int i = off; i < off + size; i++) {
			value = (value << 8) | (src[i] & 0xFF);
		}
		return value;
	}

	/** One char per byte (ISO-8859-1). */
	public static String toDisplayString(byte[] bytes, int offset, int length) {
		// Every byte maps to the char of the same value 0-255, so the result can be turned back
		// into the same bytes.
		return new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
	}
}
