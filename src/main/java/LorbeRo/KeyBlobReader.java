package LorbeRo;

import java.util.Arrays;

/**
 * Reads an SSH key blob: strings and numbers, each a 4-byte big-endian length and that many bytes.
 */
class KeyBlobReader {
	private final byte[] data;
	private int pos;

	KeyBlobReader(byte[] data) {
		this.data = data;
	}

	byte[] readBytes() {
		if (pos + 4 > data.length)
			throw new BufferException(BerElement.DECODE_ERROR, "Unexpected end of key data.");
		int len = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
		pos += 4;
		if (len < 0 || len > data.length - pos)
			throw new BufferException(BerElement.DECODE_ERROR, "Unexpected end of key data.");
		pos += len;
		return Arrays.copyOfRange(data, pos - len, pos);
	}

	byte[] readLengthBytes() {
		return readBytes();
	}

	void skipString() {
		readBytes();
	}
}
