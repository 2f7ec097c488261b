/*
 * Holds bytes that grow by appending text or arrays; decode then replaces the whole content with
 * the bytes its Base64 text encodes.
 */
package LorbeRo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Growing byte content; decode turns Base64 text held here into the bytes it encodes.
 */
public class DataBuffer {
  private byte[] data = new byte[0];

  public void append(String s) {
    // ISO-8859-1 maps each char to one byte, so appended Base64 text keeps its length.
    byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
    append(b, b.length);
  }

  public void append(byte[] b, int len) {
    int old = data.length;
    // Each append copies the whole array; len must not exceed b.length.
    data = Arrays.copyOf(data, old + len);
    System.arraycopy(b, 0, data, old, len);
  }

  public byte[] getBytes() {
    return data.clone();
  }

  public int length() {
    return data.length;
  }

  public void decode() {
    // The basic decoder throws IllegalArgumentException on line breaks or other non-Base64 bytes,
    // and data is then left unchanged.
    data = Base64.getDecoder().decode(data);
  }

  public void clear() {
    data = new byte[0];
  }
}
