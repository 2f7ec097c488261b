package LorbeRo;

import java.io.ByteArrayOutputStream;

/**
 * Packs bits least significant first into bytes, which are then read out in order.
 */
class BitCodec {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private int readPos;
	private int bitBuffer;
	private int bitCount;

	void reset() {
		bytes.reset();
		readPos = 0;
		bitBuffer = 0;
		bitCount = 0;
	}

	boolean isEmpty() {
		return bitCount == 0 && readPos == bytes.size();
	}

	void writeBits(int value, int nbits) {
		bitBuffer |= (value & ((1 << nbits) - 1)) << bitCount;
		bitCount += nbits;
		while (bitCount >= 8) {
			bytes.write(bitBuffer);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	/** Pads a partial byte with zero bits. */
	void alignToByte() {
		if (bitCount > 0) {
			writeBits(0, 8 - bitCount);
		}
	}

	/** Reads whole bytes written so far; returns the count read. */
	int read(byte[] out, int offset, int length) {
		byte[] all = bytes.toByteArray();
		int n = Math.min(length, all.length - readPos);
		System.arraycopy(all, readPos, out, offset, n);
		readPos += n;
		if (readPos == all.length) {
			bytes.reset();
			readPos = 0;
		}
		return n;
	}
}
