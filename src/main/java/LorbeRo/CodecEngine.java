/*
 * Converts bytes one direction at a time: set the format and an input, call decode or encode, then
 * read getDecoded or getEncoded. A result stays until the next call of the same kind. A format
 * other than the listed ones throws IllegalArgumentException.
 */
package LorbeRo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Encodes or decodes bytes in the set format: 1 Base64, 6 MD5 (encode only: the raw hash),
 * 8 lower-case hex.
 */
class CodecEngine {
  private int format;
  private byte[] decodeInput;
  private byte[] decoded;
  private byte[] encodeInput;
  private byte[] encoded;

  CodecEngine(Object owner, Object lock) {
  }

  void setFormat(int format) {
    this.format = format;
  }

  void setDecodeInput(byte[] data) {
    decodeInput = data;
  }

  void setEncodeInput(byte[] data) {
    encodeInput = data;
  }

  byte[] getDecoded() {
    return decoded;
  }

  byte[] getEncoded() {
    return encoded;
  }

  void decode() {
    // The input is read as Latin-1 and trimmed, so whitespace around it is ignored. The MIME
    // decoder also skips line breaks inside Base64 text, and hex parsing accepts either case but
    // throws on an odd length.
    String text = new String(decodeInput, StandardCharsets.ISO_8859_1).trim();
    if (format == 1) decoded = Base64.getMimeDecoder().decode(text);
    else if (format == 8) decoded = HexFormat.of().parseHex(text);
    else throw new IllegalArgumentException("Cannot decode format " + format + ".");
  }

  void encode() {
    // Hex output is lower case, two characters per byte, so bytes 0x0A 0xFF give "0aff". MD5 gives
    // the 16-byte digest as bytes, not text.
    if (format == 1) encoded = Base64.getEncoder().encode(encodeInput);
    else if (format == 8) encoded = HexFormat.of().formatHex(encodeInput).getBytes(StandardCharsets.ISO_8859_1);
    else if (format == 6) encoded = md5(encodeInput);
    else throw new IllegalArgumentException("Cannot encode format " + format + ".");
  }

  /**
   * The checked exception from a missing algorithm is rethrown as an unchecked
   * IllegalStateException.
   */
  private static byte[] md5(byte[] data) {
    try {
      return MessageDigest.getInstance("MD5").digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
