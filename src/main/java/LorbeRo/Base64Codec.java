package LorbeRo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 and text helpers.
 */
public class Base64Codec {
  public static String encode(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  // The UTF-8 bytes of text.
  public static byte[] toBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  // Format 8 is hexadecimal, the only format these two take.
  public static byte[] encode(int format, byte[] data) {
    checkFormat(format);
    return toBytes(java.util.HexFormat.of().withUpperCase().formatHex(data));
  }

  public static byte[] decode(int format, byte[] data) {
    checkFormat(format);
    return java.util.HexFormat.of().parseHex(toText(data));
  }

  private static void checkFormat(int format) {
    if (format != 8)
      throw new IllegalArgumentException("Unsupported codec format: " + format);
  }

  public static String toText(byte[] data) {
    return new String(data, StandardCharsets.ISO_8859_1);
  }

  public static String toText(String text) {
    return text;
  }

  public static String substring(String str, int begin, int end) {
    return str.substring(begin, end);
  }

  public static byte[] getBytes(String text, String charset) {
    return ByteUtils.getBytes(text, charset);
  }

  public static String getString(byte[] data, String charset) {
    return ByteUtils.decodeString(data, 0, data.length, charset);
  }

  // The low len bytes of value, big-endian.
  public static byte[] toBytes(long value, int len) {
    return ByteUtils.longToBytes(value, len);
  }

  // The parts of text between separators, trimmed when trim is set.
  public static String[] split(String text, String separator, boolean trim) {
    String[] parts = text.split(java.util.regex.Pattern.quote(separator), -1);
    for (int i = 0; trim && i < parts.length; i++) parts[i] = parts[i].trim();
    return parts;
  }
}
