package LorbeRo;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Base64 for a data channel. Each chunk is encoded on its own, in CRLF-ended lines of lineLength
 * characters (rounded down to a multiple of 4; under 4 means one line). Decoding skips line breaks
 * and keeps an unfinished 4-character group for the next chunk.
 */
class StreamCodec {
	private int lineLength;
	private final StringBuilder held = new StringBuilder();

	void setLineLength(int lineLength) {
		this.lineLength = lineLength;
	}

	void reset() {
		held.setLength(0);
	}

	byte[] encode(byte[] data, int off, int len) {
		byte[] chunk = java.util.Arrays.copyOfRange(data, off, off + len);
		return Base64.getMimeEncoder(lineLength, SocketConnection.CRLF_BYTES).encode(chunk);
	}

	byte[] decode(byte[] data, int off, int len) {
		for (int i = off; i < off + len; i++) {
			if (data[i] > ' ')
				held.append((char) data[i]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = held.length() - held.length() % 4;
		for (int i = 0; i < n; i += 4)
			out.writeBytes(Base64.getDecoder().decode(held.substring(i, i + 4)));
		held.delete(0, n);
		return out.toByteArray();
	}
}
