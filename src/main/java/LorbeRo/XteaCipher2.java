package LorbeRo;

public class XteaCipher2 extends CipherBase {

    /**
     * Convert a four-byte sequence to a word.
     */
    private static int readWord(byte[] bytes, int i) {

        int b0 = bytes[i];
        int b1 = bytes[i + 1];
        int b2 = bytes[i + 2];
        int b3 = bytes[i + 3];

        // Bytes are signed, so each shifted value is masked to drop sign extension. The word is
        // read big-endian.
        return b0 << 24 & 0xff000000
                | b1 << 16 & 0x00ff0000
                | b2 << 8 & 0x0000ff00
                | b3 & 0x000000ff;
    }

    /**
     * Convert a word to four bytes.
     */
    private static void writeWord(int word, byte[] bytes, int idx) {

        // Big-endian: the high byte goes first, matching readWord.
        bytes[idx] = (byte) (word >>> 24);
        bytes[idx + 1] = (byte) (word >>> 16);
        bytes[idx + 2] = (byte) (word >>> 8);
        bytes[idx + 3] = (byte) word;
    }

    /**
     * Creates a four-word key from the given byte string.
     */
    static void keyToWords(byte[] k, int key[]) {

        // k must hold at least 16 bytes and key at least 4 ints.
        for (int i = 0; i < 4; i++) {
            key[i] = readWord(k, i * 4);
        }
    }

    /**
     * Encrypts the data in place with the given four-word key.
     */
    static void encrypt(byte[] data, int key[]) {

        final int delta = 0x9e3779b9;
        // Rounds = 52 / words + 6. For example, 8 bytes (2 words) gives 32 rounds and 16 bytes
        // gives 19. XXTEA needs at least two words. Bytes past the last full word are left
        // unchanged.
        checkLength(data);
        int n = 52 / (data.length >>> 2) + 6;
        int sum = 0;

        int v[] = new int[data.length >>> 2];

        for (int i = 0; i < v.length; i++) {
            v[i] = readWord(data, i * 4);
        }

        int n1 = v.length - 1;
        // Each word is mixed with its left neighbour z, so z starts as the last word.
        int z = v[n1];

        while (n > 0) {

            sum += delta;
            int e = (sum >>> 2) & 3;

            int p = 0;
            for (p = 0; p < n1; p += 1) {
                int y = v[p + 1];
                v[p] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (key[p & 3 ^ e] ^ z));
                z = v[p];
            }

            // The last word wraps around and uses v[0] as its right neighbour. Here p equals n1.
            int y = v[0];
            v[n1] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (key[p & 3 ^ e] ^ z));
            z = v[n1];

            n--;
        }

        for (int i = 0; i < v.length; i++) {
            writeWord(v[i], data, i * 4);
        }
    }

    /**
     * Decrypts the data in place with the given four-word key.
     */
    static void decrypt(byte[] data, int key[]) {

        final int delta = 0x9e3779b9;
        checkLength(data);
        int n = 52 / (data.length >>> 2) + 6;
        // Decryption starts sum at n * delta, with int overflow wrapping the same way as in
        // encrypt. It runs the rounds in reverse until sum is back to 0.
        int sum = n * delta;

        int v[] = new int[data.length >>> 2];

        for (int i = 0; i < v.length; i++) {
            v[i] = readWord(data, i * 4);
        }

        int y = v[0];

        while (sum != 0) {

            int e = (sum >>> 2) & 3;

            int p = v.length - 1;
            // Words are undone from last to first, the reverse of the order encrypt used.
            for (; p > 0; p -= 1) {
                int z = v[p - 1];
                v[p] -= ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (key[p & 3 ^ e] ^ z));
                y = v[p];
            }

            int z = v[v.length - 1];
            v[0] -= ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ ((sum ^ y) + (key[p & 3 ^ e] ^ z));
            y = v[0];

            sum -= delta;
        }

        for (int i = 0; i < v.length; i++) {
            writeWord(v[i], data, i * 4);
        }
    }

    // The names KeyedCipherStream calls.
    static void loadKey(byte[] k, int[] key) {
        keyToWords(k, key);
    }

    static void transformBlock(byte[] data, int[] key) {
        encrypt(data, key);
    }

    private static void checkLength(byte[] data) {
        if (data.length < 8) throw new IllegalArgumentException("XXTEA data must be at least 8 bytes.");
    }
}
