package LorbeRo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * Static byte and string helpers. A null charset name means UTF-8.
 */
final class ByteUtils {
    static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    static String hexEncode(byte[] data) {
        return HexFormat.of().withUpperCase().formatHex(data);
    }

    static String toHex(int value) {
        return Integer.toHexString(value);
    }

    /**
     * SHA-1 digest, as used for certificate fingerprints.
     */
    static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    static byte[] copy(byte[] data) {
        return data.clone();
    }

    static byte[] copy(byte[] data, int offset, int len) {
        return Arrays.copyOfRange(data, offset, offset + len);
    }

    private static Charset charset(String name) {
        return name == null ? StandardCharsets.UTF_8 : Charset.forName(name);
    }

    static byte[] getBytes(String s, String charsetName) {
        return s.getBytes(charset(charsetName));
    }

    static byte[] utf8Bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] asciiBytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static String decodeString(byte[] data, int offset, int len) {
        return decodeString(data, offset, len, null);
    }

    static String decodeString(byte[] data, int offset, int len, String charsetName) {
        return new String(data, offset, len, charset(charsetName));
    }

    static String toDisplayString(byte[] data, int offset, int len) {
        return new String(data, offset, len, StandardCharsets.ISO_8859_1);
    }

    /**
     * Big-endian.
     */
    static byte[] intToBytes(int value) {
        return longToBytes(value, 4);
    }

    /**
     * The low n bytes of value, big-endian.
     */
    static byte[] longToBytes(long value, int n) {
        byte[] b = new byte[n];
        for (int i = n - 1; i >= 0; i--, value >>>= 8)
            b[i] = (byte) value;
        return b;
    }
}
