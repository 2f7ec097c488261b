package LorbeRo;

/**
 * Reverses the order of the low 16 bits.
 */
class BitReverser {
	static int reverse(int value) {
		return Integer.reverse(value) >>> 16;
	}
}
