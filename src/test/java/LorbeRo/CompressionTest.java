/*
 * Checks the deflate writer and the bit-level input classes against java.util.zip. An inflater
 * written in the test, on BitInputStream and HuffmanTable, decodes the stored, fixed and dynamic
 * blocks that Deflater emits, while Inflater reads back DeflateWriter output, also after a flush
 * and when an XorCipher masks every byte. Sink keeps the written bytes and counts flushes. The
 * other tests pin error codes and edge behaviour of AbstractDecoder, BitInputStream, HuffmanTable
 * and MinHeap.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class CompressionTest {
	/**
	 * RFC 1951 length table for symbols 257 to 285: base length and extra-bit count per symbol.
	 */
	static final int[] LBASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	static final int[] LEXT = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	/**
	 * Distance bases for codes 0 to 29; their extra-bit counts are computed inline as d / 2 - 1
	 * from code 4 on, so code 4 has 1 bit and covers 5 to 6, code 6 has 2 bits and covers 9 to 12.
	 */
	static final int[] DBASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	/**
	 * Order in which the code-length code lengths are sent in a dynamic block header.
	 */
	static final int[] ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

	/** Raw inflate (RFC 1951) on BitInputStream and HuffmanTable. */
	static byte[] inflate(byte[] data) {
		BitInputStream in = new BitInputStream();
		in.setBuffer(data, 0, data.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int last;
		do {
			// Each block header starts with the final-block bit and then a two-bit block type.
			last = in.readBits(1);
			int type = in.readBits(2);
			if (type == 0) {
				// A stored block starts at a byte boundary with LEN and then NLEN, its ones'
				// complement, which the assertion checks.
				in.alignToByte();
				int len = in.readBits(16);
				assertEquals(len ^ 0xffff, in.readBits(16));
				byte[] b = new byte[len];
				assertEquals(len, in.readBytes(b, 0, len));
				out.writeBytes(b);
				continue;
			}
			HuffmanTable lit = HuffmanTable.fixedLiteralTable(), dist = HuffmanTable.fixedDistanceTable();
			if (type == 2) {
				// HLIT ranges 257 to 288, HDIST 1 to 32 and HCLEN 4 to 19, from their stored
				// offsets.
				int hlit = in.readBits(5) + 257, hdist = in.readBits(5) + 1, hclen = in.readBits(4) + 4;
				byte[] cl = new byte[19];
				for (int i = 0; i < hclen; i++)
					cl[ORDER[i]] = (byte) in.readBits(3);
				HuffmanTable clt = new HuffmanTable(cl);
				byte[] lens = new byte[hlit + hdist];
				for (int i = 0; i < lens.length;) {
					int sym = clt.decode(in);
					if (sym < 16) {
						lens[i++] = (byte) sym;
						continue;
					}
					// Code 16 repeats 3 to 6 times, 17 writes 3 to 10 zeros and 18 writes 11 to
					// 138 zeros.
					int rep = sym == 16 ? 3 + in.readBits(2) : sym == 17 ? 3 + in.readBits(3) : 11 + in.readBits(7);
					// Only code 16 copies the previous length; 17 and 18 write zeros.
					byte v = sym == 16 ? lens[i - 1] : 0;
					while (rep-- > 0)
						lens[i++] = v;
				}
				// Literal/length and distance lengths arrive as one run and are split at hlit.
				lit = new HuffmanTable(Arrays.copyOf(lens, hlit));
				dist = new HuffmanTable(Arrays.copyOfRange(lens, hlit, lens.length));
			}
			for (int sym; (sym = lit.decode(in)) != 256;) {
				assertTrue(sym >= 0, "symbol");
				if (sym < 256) {
					out.write(sym);
					continue;
				}
				// Symbol 265 has index 8, base 11 and one extra bit, so the length is 11 or 12.
				int len = LBASE[sym - 257] + in.readBits(LEXT[sym - 257]);
				int d = dist.decode(in);
				// from is the output index where the copy starts: the current size minus the
				// distance.
				int from = out.size() - (DBASE[d] + in.readBits(d < 4 ? 0 : d / 2 - 1));
				byte[] sofar = out.toByteArray();
				for (int k = 0; k < len; k++)
					out.write(k < sofar.length - from ? sofar[from + k] : out.toByteArray()[from + k]);
			}
		} while (last == 0);
		return out.toByteArray();
	}

	static byte[] deflate(byte[] data, int level, int strategy) {
		// nowrap true gives raw deflate with no zlib header or checksum, matching the test
		// inflater and inflateJdk.
		Deflater d = new Deflater(level, true);
		d.setStrategy(strategy);
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[512];
		while (!d.finished())
			out.write(buf, 0, d.deflate(buf));
		return out.toByteArray();
	}

	static byte[] text(int size) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; sb.length() < size; i++)
			sb.append("line ").append(i % 37).append(" of the quick brown fox\n");
		return sb.substring(0, size).getBytes(StandardCharsets.US_ASCII);
	}

	static byte[] inflateJdk(byte[] data) throws Exception {
		Inflater inf = new Inflater(true);
		inf.setInput(data);
		// One raw inflate call into 64 KiB is enough for the test inputs, which are at most 2500
		// bytes.
		byte[] out = new byte[1 << 16];
		int n = inf.inflate(out);
		return Arrays.copyOf(out, n);
	}

	static class Sink implements ByteSink {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int flushes;

		public void setBlocking(boolean blocking) {
		}

		public void write(byte[] data, int offset, int length) {
			bytes.write(data, offset, length);
		}

		public void finish() {
		}

		public void flush() {
			flushes++;
		}
	}

	/** Job test: what DeflateWriter writes Inflater reads, and what Deflater writes the inflate path reads. */
	@Test
	void deflateWriterAndInflatePathMatchJavaUtilZip() throws Exception {
		byte[] data = text(2500);
		Sink sink = new Sink();
		DeflateWriter w = new DeflateWriter(sink);
		w.write(data, 0, data.length);
		w.finish();
		assertArrayEquals(data, inflateJdk(sink.bytes.toByteArray()));

		// Stored, fixed and dynamic Huffman blocks.
		assertArrayEquals(data, inflate(deflate(data, Deflater.NO_COMPRESSION, Deflater.DEFAULT_STRATEGY)));
		assertArrayEquals("abcabcabc!".getBytes(), inflate(deflate("abcabcabc!".getBytes(), 9, Deflater.DEFAULT_STRATEGY)));
		assertArrayEquals(data, inflate(deflate(data, 9, Deflater.DEFAULT_STRATEGY)));
	}

	@Test
	void deflateWriterFlushAndEncryption() throws Exception {
		byte[] data = text(1500);
		Sink sink = new Sink();
		DeflateWriter w = new DeflateWriter(sink);
		w.setLevel(1);
		w.write(data, 0, data.length);
		// flush must make everything written so far decodable and pass one flush to the sink.
		w.flush();
		// After a flush everything written so far can be inflated.
		assertArrayEquals(data, inflateJdk(sink.bytes.toByteArray()));
		assertEquals(1, sink.flushes);

		// The key byte is the previous plain byte: each byte is XORed before update sees it.
		Sink enc = new Sink();
		DeflateWriter ew = new DeflateWriter(enc);
		ew.cipher = new XorCipher() {
			byte last = 0x5a;

			public byte nextByte() {
				return last;
			}

			public void update(byte plain) {
				last = plain;
			}
		};
		ew.write(data, 0, data.length);
		ew.finish();
		byte[] c = enc.bytes.toByteArray();
		byte prev = 0x5a;
		for (int i = 0; i < c.length; i++)
			prev = c[i] ^= prev;
		assertArrayEquals(data, inflateJdk(c));

		// Output a compressor holds back until drain is encrypted too.
		Sink held = new Sink();
		DeflateWriter hw = new DeflateWriter(held, new DeflateCompressor() {
			public boolean isFlushed() {
				return true;
			}
		});
		// The cipher object is shared, so its state carries over from ew; prev is read before
		// writing so decoding starts from that same key.
		hw.cipher = ew.cipher;
		prev = hw.cipher.nextByte();
		hw.write(data, 0, data.length);
		hw.flush();
		c = held.bytes.toByteArray();
		assertTrue(c.length > 0);
		for (int i = 0; i < c.length; i++)
			prev = c[i] ^= prev;
		assertArrayEquals(data, inflateJdk(c));
	}

	@Test
	void abstractDecoderRawReadIsASyncMarker() throws Exception {
		AbstractDecoder dec = new AbstractDecoder() {
			public int decode(byte[] b, int o, int l) {
				return 0;
			}
		};
		// The decoder needs its BitCodec set before reset.
		dec.bits = new BitCodec();
		dec.reset();
		byte[] raw = new byte[8];
		int n = dec.readRaw(raw, 0, raw.length);
		// A raw read yields only a five-byte empty stored-block header, LEN 0 and NLEN 0xffff, not
		// stream data.
		assertArrayEquals(new byte[] { 0, 0, 0, -1, -1 }, Arrays.copyOf(raw, n));
		assertTrue(dec.isIdle());
		// An empty stored block followed by an empty final fixed block is a complete stream.
		Inflater inf = new Inflater(true);
		// 3 sets the final bit and picks fixed Huffman, and the zero bits after it form the
		// seven-bit end-of-block code.
		inf.setInput(new byte[] { 0, 0, 0, -1, -1, 3, 0 });
		assertEquals(0, inf.inflate(new byte[4]));
		assertTrue(inf.finished());

		// Offset 1 and length 2 expose only 7 and 5; the next read gives -1.
		dec.setInputRange(new byte[] { 9, 7, 5 }, 1, 2);
		assertEquals(7, dec.readByte());
		assertEquals(5, dec.readByte());
		assertEquals(-1, dec.readByte());
		// Bits held in the codec do not extend the input range.
		dec.bits.writeBits(1, 8);
		dec.setInputRange(new byte[] { 9, 7, 5 }, 2, 0);
		assertEquals(-1, dec.readByte());
	}

	@Test
	void bitInputKeepsLeftoverInputAndRejectsBadRanges() {
		BitInputStream in = new BitInputStream();
		// Bytes 2 and 3 left unread here must survive the next setBuffer.
		in.setBuffer(new byte[] { 1, 2, 3 }, 0, 3);
		assertEquals(1, in.readBits(8));
		in.setBuffer(new byte[] { 4 }, 0, 1);
		// Leftover bytes come first and bits are taken low byte first, so 2 then 3 read as 0x0302.
		assertEquals(0x0302, in.readBits(16));
		assertEquals(4, in.readBits(8));
		assertEquals(-1, in.readBits(1));
		// Offset 2 plus length 5 runs past a 4-byte array, giving code 199.
		ServerException e = assertThrows(ServerException.class, () -> in.setBuffer(new byte[4], 2, 5));
		assertEquals(199, e.getCode());
	}

	@Test
	void huffmanTableRejectsIncompleteLengths() {
		// Lengths 1 and 2 cover only 1/2 + 1/4 of the code space, so the table is incomplete and
		// gets code 101.
		assertEquals(101, assertThrows(HeapException.class, () -> new HuffmanTable(new byte[] { 1, 2 })).getCode());
		// Near the end of input a code longer than the bits left gives -1.
		BitInputStream in = new BitInputStream();
		in.setBuffer(new byte[] { -1 }, 0, 1);
		// Fixed literal codes are 7 to 9 bits long, and eight one-bits are only the start of a
		// 9-bit code, so decode runs out and returns -1.
		assertEquals(-1, HuffmanTable.fixedLiteralTable().decode(in));
	}

	@Test
	void minHeapOrderAndLimits() {
		// Frequencies {0, 4, 0} with size 3 are refused with code 132.
		assertEquals(132, assertThrows(HeapException.class, () -> new MinHeap(new short[] { 0, 4, 0 }, 3)).getCode());
		// Symbol 1 has frequency 0 and stays out of the heap, so the four other symbols plus the
		// inserted one fill all five slots and a sixth insert gets 199.
		MinHeap h = new MinHeap(new short[] { 5, 0, 3, 9, 1 }, 5);
		h.insert(new HeapNode((short) 2, 7));
		assertEquals(199, assertThrows(HeapException.class, () -> h.insert(new HeapNode((short) 1, 8))).getCode());
		int[] order = new int[5];
		for (int i = 0; i < 5; i++)
			order[i] = h.extractMin().symbol;
		// Frequencies in order: symbol 4 (1), 7 (2), 2 (3), 0 (5), 3 (9).
		assertArrayEquals(new int[] { 4, 7, 2, 0, 3 }, order);
		assertEquals(199, assertThrows(HeapException.class, h::extractMin).getCode());
	}
}
