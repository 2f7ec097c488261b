package LorbeRo;

/**
 * Reads big-endian ints and byte runs from an array, front to back.
 */
class ByteReader {
	private final byte[] data;
	private int pos;

	ByteReader(byte[] data) {
		this.data = data;
	}

	int readInt() {
		int v = ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
		pos += 4;
		return v;
	}

	byte[] readBytes(int n) {
		byte[] b = java.util.Arrays.copyOfRange(data, pos, pos + n);
		pos += n;
		return b;
	}
}
