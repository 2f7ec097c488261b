package LorbeRo;

import java.util.Base64;

/**
 * Base64 helpers.
 */
public class Base64Codec {
  public static String encode(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  public static byte[] toBytes(String text) {
    return Base64.getDecoder().decode(text);
  }

  public static String toText(String text) {
    return text;
  }
}
