/*
 * Checks three pieces of digest code against values computed independently with the JDK's
 * MessageDigest. The three are a pipe that hashes Base64 text fed in chunks, an authenticator that
 * answers an md5-sess challenge and keeps the server's rspauth, and a reader that turns byte
 * blocks into unsigned big integers. The pipe and reader tests also check the numeric code of a
 * rejection.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class DigestTest {
  static final HexFormat HEX = HexFormat.of();

  /**
   * Hashes the whole array in one call and returns lower-case hex, the form the expected response
   * uses.
   */
  static String md5Hex(byte[] data) throws Exception {
    return HEX.formatHex(MessageDigest.getInstance("MD5").digest(data));
  }

  @Test
  void digestPipeHashesDecodedInputAndRejectsUnknownHash() throws Exception {
    byte[] data = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
    String b64 = Base64.getEncoder().encodeToString(data);
    DigestPipe pipe = new DigestPipe();
    pipe.setAlgorithm("sha256");
    // The text arrives in two writes, yet the expected digest covers the whole decoded input;
    // close(0) ends the input and fills output.
    pipe.write(0, b64.substring(0, 20));
    pipe.write(0, b64.substring(20));
    pipe.close(0);
    assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data)),
        pipe.output.getText());
    // Counts decoded bytes, 43 for this sentence, not the 60 Base64 characters.
    assertEquals(data.length, pipe.getByteCount());
    XmlSecurityException e = assertThrows(XmlSecurityException.class, () -> pipe.setAlgorithm("MD5"));
    assertEquals(602, e.getCode());
  }

  @Test
  void digestAuthenticatorAnswersMd5SessChallengeInBase64() throws Exception {
    DigestAuthenticator auth = new DigestAuthenticator();
    auth.setIndex(1);
    // The expected cnonce below lacks the leading '*', so it is dropped from what is sent.
    auth.setClientNonce("*OA6MHXh6VqTrRk");
    String challenge = "realm=\"elwood.innosoft.com\",nonce=\"OA6MG9tEQGm2hh\",qop=\"auth,auth-int\","
        + "algorithm=md5-sess,charset=utf-8";
    auth.handleChallenge(Base64.getEncoder().encodeToString(challenge.getBytes()));
    String response = new String(Base64.getDecoder().decode(auth.buildResponse("chris", "secret", null)));

    MessageDigest md5 = MessageDigest.getInstance("MD5");
    // For md5-sess, HA1 hashes the raw 16-byte MD5 of user:realm:password followed by
    // :nonce:cnonce.
    md5.update(md5.digest("chris:elwood.innosoft.com:secret".getBytes()));
    String ha1 = HEX.formatHex(md5.digest(":OA6MG9tEQGm2hh:OA6MHXh6VqTrRk".getBytes()));
    // With null as the third buildResponse argument, A2 is just AUTHENTICATE:, and qop auth adds
    // no body hash.
    String ha2 = md5Hex("AUTHENTICATE:".getBytes());
    String expected = md5Hex((ha1 + ":OA6MG9tEQGm2hh:00000001:OA6MHXh6VqTrRk:auth:" + ha2).getBytes());
    assertEquals("username=\"chris\",realm=\"elwood.innosoft.com\",nonce=\"OA6MG9tEQGm2hh\","
        + "cnonce=\"OA6MHXh6VqTrRk\",nc=00000001,qop=auth,response=" + expected + ",charset=utf-8", response);

    auth.handleChallenge(Base64.getEncoder().encodeToString("rspauth=ea40f60335c427b5527b84dbabcdfffd".getBytes()));
    assertEquals("ea40f60335c427b5527b84dbabcdfffd", auth.getRspAuth());
  }

  static KeyDataSource blocks(byte[]... b) {
    Iterator<byte[]> it = List.of(b).iterator();
    return it::next;
  }

  @Test
  void passwordKeyParamsReadsUnsignedBlocksOrReportsWrongPassword() {
    // The leading 0xff must read as unsigned, giving 0xff01 = 65281 rather than a negative number.
    byte[] high = {(byte) 0xff, 1};
    PasswordKeyParams p = new PasswordKeyParams(blocks(high, new byte[] {3}),
        blocks(new byte[] {4}, new byte[] {5}, new byte[] {6}, new byte[] {7}), "pw");
    assertEquals(BigInteger.valueOf(0xff01), p.paramB);
    assertEquals(BigInteger.valueOf(7), p.paramH);
    // These blocks make the check fail, which is reported as XmlSecurityException code 280 instead
    // of a result.
    XmlSecurityException e = assertThrows(XmlSecurityException.class,
        () -> new PasswordKeyParams(blocks(high, high), blocks(high), "pw"));
    assertEquals(280, e.getCode());
  }
}
