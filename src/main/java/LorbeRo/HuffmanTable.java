package LorbeRo;

/*
 ***********************************************************************
 * Class :	HuffmanTable
 *
 ***********************************************************************
 * Huffman decoding table.
 */
class HuffmanTable {

	/**
	 * Codes are at most 15 bits long. Each entry keeps the length in its low 4 bits, so 15 is also
	 * the largest length an entry can hold.
	 */
	public final static int MAX_BITS = 15;

	/*
	 * A two level lookup table. Entries for codes of up to 9 bits hold the
	 * symbol and the code length; entries for longer codes are negative and
	 * point to a second level table.
	 */
	private short[] table;

	/**
	 * This method creates the static huffman literal table
	 */
	static HuffmanTable fixedLiteralTable() {
		try {
			// The counts 144, 112, 24 and 8 at lengths 8, 9, 7 and 8 fill the code space exactly
			// (144/256 + 112/512 + 24/128 + 8/256 = 1), so buildTable does not throw here.
			byte[] lengths = new byte[288];
			int i = 0;
			while (i < 144) {
				lengths[i] = 8;
				i++;
			}
			while (i < 256) {
				lengths[i] = 9;
				i++;
			}
			while (i < 280) {
				lengths[i] = 7;
				i++;
			}
			while (i < 288) {
				lengths[i] = 8;
				i++;
			}
			return new HuffmanTable(lengths);
		} catch (HeapException de) // should never be caught
		{
			// 101 is the only code buildTable throws; any other code is passed on.
			if (de.getCode() == 101)
				return null;
			else
				throw de;
		}
	}

	/**
	 * This method creates the static huffman distance table
	 */
	static HuffmanTable fixedDistanceTable() {
		try {
			// 32 codes of 5 bits fill the 5-bit space exactly.
			byte[] lengths = new byte[32];
			for (int i = 0; i < 32; i++)
				lengths[i] = 5;

			return new HuffmanTable(lengths);
		} catch (HeapException de) // should never be caught
		{
			if (de.getCode() == 101)
				return null;
			else
				throw de;
		}
	}

	/**
	 * Constructs a Huffman code table from code lengths
	 */
	HuffmanTable(byte[] lengths) throws HeapException {
		buildTable(lengths);
	}

	/**
	 * Builds the decoding table from the given code lengths.
	 * 
	 */
	private void buildTable(byte[] lengths) throws HeapException {
		int[] blCount = new int[MAX_BITS + 1];
		int[] nextCode = new int[MAX_BITS + 1];
		for (int i = 0; i < MAX_BITS + 1; i++) {
			blCount[i] = 0;
			nextCode[i] = 0;
		}

		// First calculate the number of codes with a certain code length.
		for (int i = 0; i < lengths.length; i++) {
			if (lengths[i] > 0)
				blCount[lengths[i]]++;
		}

		// Codes are built left-aligned in 16 bits, so a complete set of lengths sums to 0x10000.
		// free starts at 512, the first-level size for a 9-bit lookahead.
		int code = 0;
		int free = 512;
		for (int bits = 1; bits <= MAX_BITS; bits++) {
			nextCode[bits] = code;
			code += blCount[bits] << (16 - bits);

			/*
			 * Extra space needed for the second level tables of codes
			 * longer than 9 bits.
			 */
			if (bits > 9) {
				// Each new 9-bit prefix reached by codes of this length adds a subtable of 1 <<
				// (bits - 9) entries. For 10-bit codes spanning one prefix, that adds 2 entries.
				free += ((code & 0x1ff80) - (nextCode[bits] & 0x1ff80)) >> (16 - bits);
			}
		}

		// Only the low 15 bits of the total are checked; lengths that leave any of them set are
		// rejected with code 101.
		if ((code & 0x7fff) != 0) {
			throw new HeapException(101, "Code lengths don't add up ");
		}

		table = new short[free];
		int nextFree = 512;
		int bits;
		// Longest lengths go first, so each 9-bit prefix is claimed by its longest code, and end
		// skips prefixes already claimed. Sizes are handed out in falling order from 512, so every
		// subtable offset is a multiple of its size, and lookups can OR the offset with the index.
		for (bits = MAX_BITS; bits >= 10; bits--) {
			int end = code & 0x1ff80;
			code -= blCount[bits] << (16 - bits);
			for (int i = code & 0x1ff80; i < end; i += (1 << 7)) {
				// A pointer entry holds the negated offset shifted left 4, with the subtable's bit
				// width in the low 4 bits. Offset times 16 must fit in a short.
				table[BitReverser.reverse(i)] = (short) (-(nextFree << 4) | bits);
				nextFree += 1 << (bits - 9);
			}
		}

		// Now fill the table.
		for (int i = 0; i < lengths.length; i++) {
			bits = lengths[i];
			if (bits == 0)
				continue;
			code = nextCode[bits];
			// The low 9 bits of the reversed code pick the first-level slot; the bits above pick
			// the slot within a subtable.
			int revcode = BitReverser.reverse(code);
			if (bits <= 9) { // Table code
				// A short code owns every slot whose low bits match it; a 7-bit code fills 4 of
				// the 512.
				do {
					table[revcode] = (short) ((i << 4) | bits);
					revcode += 1 << bits;
				} while (revcode < 512);
			} else {
				short subTree = table[revcode & 511];
				// The subtable width is the longest length sharing this prefix; a shorter code
				// repeats every 1 << (bits - 9) entries in it.
				int treeSize = 1 << ((subTree & 0xf));
				subTree = (short) -(subTree >> 4);

				do {
					table[subTree | (revcode >> 9)] = (short) ((i << 4) | bits);
					revcode += 1 << bits;
				} while (revcode < treeSize);
			}
			nextCode[bits] = code + (1 << (16 - bits));
		}
	}

	/**
	 * Reads the next symbol from input. Returns -1 if not enough bits are
	 * available to decode a symbol.
	 */
	public int decode(BitInputStream input) {
		int lookahead, symbol;
		// A negative peek means fewer than 9 bits remain; the else branch decodes with what is
		// left.
		if ((lookahead = input.peekBits(9)) >= 0) {
			if ((symbol = table[lookahead]) >= 0) {
				input.skipBits(symbol & 15);
				return symbol >> 4;
			}
			int subtree = -(symbol >> 4);
			int bitlen = symbol & 15;

			// Peeks the subtable's full width; the bits above the first 9 select the subtable
			// entry.
			if ((lookahead = input.peekBits(bitlen)) >= 0) {
				symbol = table[subtree | (lookahead >> 9)];
				input.skipBits(symbol & 15);
				return symbol >> 4;
			} else {
				// Near the end of input, a shorter peek is accepted only if the matched code fits
				// in it. Otherwise -1 is returned and no bits are dropped.
				int bits = input.availableBits();
				lookahead = input.peekBits(bits);
				symbol = table[subtree | (lookahead >> 9)];
				if ((symbol & 15) <= bits) {
					input.skipBits(symbol & 15);
					return symbol >> 4;
				} else
					return -1;
			}
		} else {
			int bits = input.availableBits();
			lookahead = input.peekBits(bits);
			symbol = table[lookahead];
			// A subtable pointer cannot be followed with fewer than 9 bits, so it also gives -1.
			if (symbol >= 0 && (symbol & 15) <= bits) {
				input.skipBits(symbol & 15);
				return symbol >> 4;
			} else
				return -1;
		}
	}
} // end of class HuffmanTable
