package LorbeRo;

import java.io.ByteArrayOutputStream;

/**
 * Collects big-endian ints and byte runs into an array.
 */
class ByteWriter {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	void writeInt(int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	void writeBytes(byte[] b) {
		out.write(b, 0, b.length);
	}

	byte[] toByteArray() {
		return out.toByteArray();
	}
}
