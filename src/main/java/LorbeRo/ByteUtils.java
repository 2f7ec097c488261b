package LorbeRo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte array helpers. Numbers are written big-endian.
 */
public class ByteUtils {
  public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
    System.arraycopy(src, srcOff, dst, dstOff, len);
  }

  public static byte[] copy(byte[] src, int offset, int len) {
    return Arrays.copyOfRange(src, offset, offset + len);
  }

  public static byte[] copyOf(byte[] src) {
    return src.clone();
  }

  public static byte[] getBytes(String s, String charset) {
    return s.getBytes(Charset.forName(charset));
  }

  public static String decodeString(byte[] b, int offset, int len, String charset) {
    return new String(b, offset, len, Charset.forName(charset));
  }

  // Each byte as the character of the same code (ISO-8859-1).
  public static String toDisplayString(byte[] b, int offset, int len) {
    return new String(b, offset, len, StandardCharsets.ISO_8859_1);
  }

  public static byte[] intToBytes(int value) {
    return longToBytes(value, 4);
  }

  // The low len bytes of value.
  public static byte[] longToBytes(long value, int len) {
    byte[] b = new byte[len];
    for (int i = len - 1; i >= 0; i--, value >>>= 8) b[i] = (byte) value;
    return b;
  }
}
