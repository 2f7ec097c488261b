/*
 * Computes the 16-byte MD4 message digest. update buffers input into 64-byte blocks and runs
 * processBlock on each full one. doFinal pads the last block with a 0x80 marker, zeros and the
 * message bit length, runs the final blocks and emits the four state words. State, buffer and
 * counters are instance fields, so an instance handles one message at a time, and reset must be
 * called after doFinal before a new message, because doFinal zeroes the state.
 */
package LorbeRo;

public class Md4Digest extends GeneralDigest {

	/**
	 * Rotation amounts, four per round: 00 to 03 are used in round one, 08 to 11 in round two and
	 * 16 to 19 in round three.
	 */
	private static final int SHIFT_00 = 3;
	private static final int SHIFT_01 = 7;
	private static final int SHIFT_02 = 11;
	private static final int SHIFT_03 = 19;
	private static final int SHIFT_04 = 29;
	private static final int SHIFT_05 = 25;
	private static final int SHIFT_06 = 21;
	private static final int SHIFT_07 = 13;
	private static final int SHIFT_08 = 3;
	private static final int SHIFT_09 = 5;
	private static final int SHIFT_10 = 9;
	private static final int SHIFT_11 = 13;
	private static final int SHIFT_12 = 29;
	private static final int SHIFT_13 = 27;
	private static final int SHIFT_14 = 23;
	private static final int SHIFT_15 = 19;
	private static final int SHIFT_16 = 3;
	private static final int SHIFT_17 = 9;
	private static final int SHIFT_18 = 11;
	private static final int SHIFT_19 = 15;
	private static final int SHIFT_20 = 29;
	private static final int SHIFT_21 = 23;
	private static final int SHIFT_22 = 21;
	private static final int SHIFT_23 = 17;

	/**
	 * The four 32-bit chaining words a, b, c and d, added to after each block.
	 */
	private int[] state = new int[4];
	/**
	 * Holds a partial 64-byte block; bufferOffset is its fill level, from 0 to 64.
	 */
	private byte[] buffer = new byte[64];
	/**
	 * Scratch space for the block's sixteen little-endian words, rebuilt in each processBlock.
	 */
	private int[] words = new int[16];

	private int bufferOffset = 0;

	// Number of bytes processed so far.
	private long byteCount = 0;

	public Md4Digest() {
		blockLength = 128;
		reset();
	}

	@Override
	public void reset() {
		// Restores the MD4 starting words and empties the buffer; old buffer bytes are overwritten
		// before they are read again.
		bufferOffset = 0;
		byteCount = 0;

		state[0] = 0x67452301;
		state[1] = 0xEFCDAB89;
		state[2] = 0x98BADCFE;
		state[3] = 0x10325476;
	}

	@Override
	protected void update(byte[] bts, int offset, int len) {
		while (len > 0) {
			// Each pass copies as much as fits in the block; for example, 100 bytes into an empty
			// buffer fill 64, process that block (which sets bufferOffset to 0) and then keep 36.
			int sz = Math.min(len, 64 - this.bufferOffset);
			System.arraycopy(bts, offset, this.buffer, this.bufferOffset, sz);
			len -= sz;
			offset += sz;
			this.byteCount += sz;
			bufferOffset += sz;

			if (bufferOffset != 64)
				continue;

			// One block
			this.processBlock();
		}
	}


	@Override
	protected byte[] doFinal() {
		// There is always room for the marker, because a full buffer is processed at once and
		// bufferOffset is therefore below 64 here.
		this.buffer[bufferOffset++] = (byte)128;

		// End of block
		if (this.bufferOffset > 56) {
			// The last 8 bytes must hold the length, so a marker that ends past byte 56 forces an
			// extra zero-padded block: 55 data bytes end the marker at 56 and fit, while 56 data
			// bytes reach 57 and need two blocks.
			while (this.bufferOffset < 64) {
				this.buffer[this.bufferOffset] = 0;
				this.bufferOffset++;
			}
			this.processBlock();
		}

		// Filling with zeroes
		while (this.bufferOffset < 56) {
			this.buffer[this.bufferOffset] = 0;
			this.bufferOffset++;
		}

		// Message length in bits
		this.byteCount *= 8;
		// The bit count is written little-endian in two 32-bit halves, so the loop runs twice,
		// from 56 and from 60; for example, 3 input bytes give 24 in byte 56 and zeros after it.
		while (this.bufferOffset < 64) {
			this.buffer[this.bufferOffset++] = (byte)((this.byteCount & 0xFF));
			this.buffer[this.bufferOffset++] = (byte)((this.byteCount >>> 8));
			this.buffer[this.bufferOffset++] = (byte)((this.byteCount >>> 16));
			this.buffer[this.bufferOffset++] = (byte)((this.byteCount >>> 24));
			this.byteCount >>>= 32;
		}

		this.processBlock();
		digest = new byte[16];
		int pos = 0;
		// Each state word is emitted low byte first, giving the 16 digest bytes in a, b, c, d
		// order.
		for (int i = 0; i < 4; i++) {
			digest[pos++] = (byte)(this.state[i] & 0xFF);
			digest[pos++] = (byte)(this.state[i] >>> 8);
			digest[pos++] = (byte)(this.state[i] >>> 16);
			digest[pos++] = (byte)(this.state[i] >>> 24);
			this.state[i] = 0;
		}
		return digest;
	}

	private void processBlock() {
		int a = this.state[0];
		int b = this.state[1];
		int c = this.state[2];
		int d = this.state[3];

		int pos = 0;
		for (int i = 0; i < 16; i++) {
			// Masking each shifted byte removes the sign extension of Java's signed bytes; bytes 0
			// to 3 give words[0], with byte 0 as the lowest.
			this.words[i] = (this.buffer[pos++] << 0) & 0xFF | (this.buffer[pos++] << 8) & 0xFF00 | (this.buffer[pos++] << 16) & 0xFF0000 | (this.buffer[pos++] << 24) & 0xFF000000;
		}

		// 0..
		a = a + ((b & c | ~b & d) + this.words[0]);
		// Round one applies the selection function (b chooses c or d) to words 0 to 15 in order,
		// with rotations of 3, 7, 11 and 19 and no added constant; int sums wrap modulo 2^32 as
		// MD4 requires, and each rotate is a left shift OR'd with an unsigned right shift.
		a = (a << SHIFT_00) | (a >>> (32 - SHIFT_00));

		d = d + ((a & b | ~a & c) + this.words[1]);
		d = (d << SHIFT_01) | (d >>> (32 - SHIFT_01));

		c = c + ((d & a | ~d & b) + this.words[2]);
		c = (c << SHIFT_02) | (c >>> (32 - SHIFT_02));

		b = b + ((c & d | ~c & a) + this.words[3]);
		b = (b << SHIFT_03) | (b >>> (32 - SHIFT_03));

		a = a + ((b & c | ~b & d) + this.words[4]);
		a = (a << SHIFT_00) | (a >>> (32 - SHIFT_00));

		d = d + ((a & b | ~a & c) + this.words[5]);
		d = (d << SHIFT_01) | (d >>> (32 - SHIFT_01));

		c = c + ((d & a | ~d & b) + this.words[6]);
		c = (c << SHIFT_02) | (c >>> (32 - SHIFT_02));

		b = b + ((c & d | ~c & a) + this.words[7]);
		b = (b << SHIFT_03) | (b >>> (32 - SHIFT_03));

		a = a + ((b & c | ~b & d) + this.words[8]);
		a = (a << SHIFT_00) | (a >>> (32 - SHIFT_00));

		d = d + ((a & b | ~a & c) + this.words[9]);
		d = (d << SHIFT_01) | (d >>> (32 - SHIFT_01));

		c = c + ((d & a | ~d & b) + this.words[10]);
		c = (c << SHIFT_02) | (c >>> (32 - SHIFT_02));

		b = b + ((c & d | ~c & a) + this.words[11]);
		b = (b << SHIFT_03) | (b >>> (32 - SHIFT_03));

		a = a + ((b & c | ~b & d) + this.words[12]);
		a = (a << SHIFT_00) | (a >>> (32 - SHIFT_00));

		d = d + ((a & b | ~a & c) + this.words[13]);
		d = (d << SHIFT_01) | (d >>> (32 - SHIFT_01));

		c = c + ((d & a | ~d & b) + this.words[14]);
		c = (c << SHIFT_02) | (c >>> (32 - SHIFT_02));

		b = b + ((c & d | ~c & a) + this.words[15]);
		b = (b << SHIFT_03) | (b >>> (32 - SHIFT_03));

		// 16..
		a = a + ((b & c | b & d | c & d) + words[0] + 0x5A827999);
		// Round two applies the majority function to words taken in the order 0, 4, 8, 12, 1, 5,
		// 9, 13 and so on, adds 0x5A827999 and rotates by 3, 5, 9 and 13.
		a = (a << SHIFT_08) | (a >>> (32 - SHIFT_08));

		d = d + ((a & b | a & c | b & c) + words[4] + 0x5A827999);
		d = (d << SHIFT_09) | (d >>> (32 - SHIFT_09));

		c = c + ((d & a | d & b | a & b) + words[8] + 0x5A827999);
		c = (c << SHIFT_10) | (c >>> (32 - SHIFT_10));

		b = b + ((c & d | c & a | d & a) + words[12] + 0x5A827999);
		b = (b << SHIFT_11) | (b >>> (32 - SHIFT_11));

		a = a + ((b & c | b & d | c & d) + words[1] + 0x5A827999);
		a = (a << SHIFT_08) | (a >>> (32 - SHIFT_08));

		d = d + ((a & b | a & c | b & c) + words[5] + 0x5A827999);
		d = (d << SHIFT_09) | (d >>> (32 - SHIFT_09));

		c = c + ((d & a | d & b | a & b) + words[9] + 0x5A827999);
		c = (c << SHIFT_10) | (c >>> (32 - SHIFT_10));

		b = b + ((c & d | c & a | d & a) + words[13] + 0x5A827999);
		b = (b << SHIFT_11) | (b >>> (32 - SHIFT_11));

		a = a + ((b & c | b & d | c & d) + words[2] + 0x5A827999);
		a = (a << SHIFT_08) | (a >>> (32 - SHIFT_08));

		d = d + ((a & b | a & c | b & c) + words[6] + 0x5A827999);
		d = (d << SHIFT_09) | (d >>> (32 - SHIFT_09));

		c = c + ((d & a | d & b | a & b) + words[10] + 0x5A827999);
		c = (c << SHIFT_10) | (c >>> (32 - SHIFT_10));

		b = b + ((c & d | c & a | d & a) + words[14] + 0x5A827999);
		b = (b << SHIFT_11) | (b >>> (32 - SHIFT_11));

		a = a + ((b & c | b & d | c & d) + words[3] + 0x5A827999);
		a = (a << SHIFT_08) | (a >>> (32 - SHIFT_08));

		d = d + ((a & b | a & c | b & c) + words[7] + 0x5A827999);
		d = (d << SHIFT_09) | (d >>> (32 - SHIFT_09));

		c = c + ((d & a | d & b | a & b) + words[11] + 0x5A827999);
		c = (c << SHIFT_10) | (c >>> (32 - SHIFT_10));

		b = b + ((c & d | c & a | d & a) + words[15] + 0x5A827999);
		b = (b << SHIFT_11) | (b >>> (32 - SHIFT_11));

		// 32..
		a = a + ((b ^ c ^ d) + words[0] + 0x6ED9EBA1);
		// Round three applies XOR parity to words in the order 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5,
		// 13, 3, 11, 7, 15, adds 0x6ED9EBA1 and rotates by 3, 9, 11 and 15.
		a = (a << SHIFT_16) | (a >>> (32 - SHIFT_16));

		d = d + ((a ^ b ^ c) + words[8] + 0x6ED9EBA1);
		d = (d << SHIFT_17) | (d >>> (32 - SHIFT_17));

		c = c + ((d ^ a ^ b) + words[4] + 0x6ED9EBA1);
		c = (c << SHIFT_18) | (c >>> (32 - SHIFT_18));

		b = b + ((c ^ d ^ a) + words[12] + 0x6ED9EBA1);
		b = (b << SHIFT_19) | (b >>> (32 - SHIFT_19));

		a = a + ((b ^ c ^ d) + words[2] + 0x6ED9EBA1);
		a = (a << SHIFT_16) | (a >>> (32 - SHIFT_16));

		d = d + ((a ^ b ^ c) + words[10] + 0x6ED9EBA1);
		d = (d << SHIFT_17) | (d >>> (32 - SHIFT_17));

		c = c + ((d ^ a ^ b) + words[6] + 0x6ED9EBA1);
		c = (c << SHIFT_18) | (c >>> (32 - SHIFT_18));

		b = b + ((c ^ d ^ a) + words[14] + 0x6ED9EBA1);
		b = (b << SHIFT_19) | (b >>> (32 - SHIFT_19));

		a = a + ((b ^ c ^ d) + words[1] + 0x6ED9EBA1);
		a = (a << SHIFT_16) | (a >>> (32 - SHIFT_16));

		d = d + ((a ^ b ^ c) + words[9] + 0x6ED9EBA1);
		d = (d << SHIFT_17) | (d >>> (32 - SHIFT_17));

		c = c + ((d ^ a ^ b) + words[5] + 0x6ED9EBA1);
		c = (c << SHIFT_18) | (c >>> (32 - SHIFT_18));

		b = b + ((c ^ d ^ a) + words[13] + 0x6ED9EBA1);
		b = (b << SHIFT_19) | (b >>> (32 - SHIFT_19));

		a = a + ((b ^ c ^ d) + words[3] + 0x6ED9EBA1);
		a = (a << SHIFT_16) | (a >>> (32 - SHIFT_16));

		d = d + ((a ^ b ^ c) + words[11] + 0x6ED9EBA1);
		d = (d << SHIFT_17) | (d >>> (32 - SHIFT_17));

		c = c + ((d ^ a ^ b) + words[7] + 0x6ED9EBA1);
		c = (c << SHIFT_18) | (c >>> (32 - SHIFT_18));

		b = b + ((c ^ d ^ a) + words[15] + 0x6ED9EBA1);
		b = (b << SHIFT_19) | (b >>> (32 - SHIFT_19));

		// The round results are added to the chaining words rather than replacing them.
		this.state[0] += a;
		this.state[1] += b;
		this.state[2] += c;
		this.state[3] += d;

		// Resetting the offset here is what lets update and doFinal start filling the next block.
		bufferOffset = 0;
	}

}
