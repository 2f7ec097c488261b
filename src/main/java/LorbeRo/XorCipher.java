package LorbeRo;

/**
 * Keystream for DeflateWriter: nextByte gives the key byte, update feeds the plain byte.
 */
interface XorCipher {
	byte nextByte();

	void update(byte plain);
}
