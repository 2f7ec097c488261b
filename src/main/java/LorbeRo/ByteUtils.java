package LorbeRo;

import java.util.Arrays;

/**
 * Static byte array helpers.
 */
class ByteUtils {
	static byte[] copyOf(byte[] bytes) {
		return bytes.clone();
	}

	static byte[] copyRange(byte[] bytes, int offset, int length) {
		return Arrays.copyOfRange(bytes, offset, offset + length);
	}

	static byte[] copy(byte[] bytes, int offset, int length) {
		return copyRange(bytes, offset, length);
	}
}
