/*
 * Checks the project's ciphers against reference output: XTEA blocks against a fixed vector and
 * against BouncyCastle in CBC mode, AES against the JDK's AES/CBC/PKCS5Padding, and
 * DecryptingFilter against ciphertext the JDK makes with no padding. The run helper pushes a whole
 * buffer through one transformFinalBlock call, so each check sees a finished result. Most tests
 * also feed a wrong key, IV, length or padding byte and expect CryptoException,
 * XmlSecurityException or UnsupportedRandomException. decryptThroughFilter drives the filter as a
 * streaming consumer: it sends Base64 text in small pieces, calls onEnd, and collects what the
 * filter sends to its OutputTarget.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

class CipherTest {
  static final HexFormat HEX = HexFormat.of();
  /**
   * Seventeen bytes is one past two 8-byte blocks, so padding brings it to 24 bytes for the 8-byte
   * ciphers (7 pad bytes) and to 32 bytes for AES (15 pad bytes).
   */
  static final byte[] TEXT = "Seventeen bytes!!".getBytes();

  static byte[] run(CryptoTransform t, byte[] data) throws CryptoException {
    // Whole input in one final call, so padding is added or checked and removed before the result
    // comes back.
    return t.transformFinalBlock(data, 0, data.length);
  }

  // Job L1: XTEA matches the published vector; CipherConfig makes its own key and IV and round-trips.
  @Test
  void xteaVectorAndCipherConfigRoundTrip() throws Exception {
    byte[] block = new byte[8];
    int[] key = new int[4];
    XteaCipher.loadKey(new byte[16], key);
    // encryptBlock works in place on the 8-byte array; decryptBlock with the same key words and
    // count must restore the zero block.
    XteaCipher.encryptBlock(block, key, 32);
    assertEquals("dee9d4d8f7131ed9", HEX.formatHex(block));
    XteaCipher.decryptBlock(block, key, 32);
    assertArrayEquals(new byte[8], block);

    CipherConfig config = new CipherConfig();
    byte[] sealed = run(config.getEncryptor(), TEXT);
    // 17 bytes padded up to three 8-byte blocks; a length of exactly 24 means nothing else, such
    // as the IV, is put in front of the ciphertext.
    assertEquals(24, sealed.length);
    assertArrayEquals(TEXT, run(config.getDecryptor(), sealed));
  }

  @Test
  void xteaCbcMatchesBouncyCastleBlocks() throws Exception {
    byte[] k = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
    byte[] iv = HEX.parseHex("0011223344556677");
    byte[] sealed = run(new EncryptTransform(k, iv, 1, 1), TEXT);
    // CBC over BouncyCastle's XTEA with the same PKCS#7 padding
    XTEAEngine bc = new XTEAEngine();
    bc.init(true, new KeyParameter(k));
    // PKCS#7 pads with the pad count itself: 24 - 17 = 7 bytes, each set to 7.
    byte[] padded = java.util.Arrays.copyOf(TEXT, 24);
    java.util.Arrays.fill(padded, 17, 24, (byte) 7);
    byte[] chain = iv, expected = new byte[24];
    // Plain CBC: each padded block is XORed with the previous ciphertext block (the IV for the
    // first), encrypted, then kept as the next chain value.
    for (int p = 0; p < 24; p += 8) {
      byte[] b = new byte[8];
      for (int i = 0; i < 8; i++) b[i] = (byte) (padded[p + i] ^ chain[i]);
      bc.processBlock(b, 0, expected, p);
      chain = java.util.Arrays.copyOfRange(expected, p, p + 8);
    }
    assertArrayEquals(expected, sealed);
  }

  @Test
  void aesParametersMatchJdkAndRejectBadKeyAndPadding() throws Exception {
    AesParameters aes = new AesParameters();
    byte[] k = new byte[32], iv = new byte[16];
    for (int i = 0; i < 32; i++) k[i] = (byte) i;
    aes.setKey(k);
    aes.setIv(iv);
    // For AES the JDK's PKCS5Padding pads to 16-byte blocks, so 17 bytes become 32, the length the
    // project's encryptor must also produce.
    Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
    jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
    byte[] sealed = run(aes.getEncryptor(), TEXT);
    assertArrayEquals(jdk.doFinal(TEXT), sealed);
    assertArrayEquals(TEXT, run(aes.getDecryptor(), sealed));

    // A changed bit in the last ciphertext block scrambles the last plaintext block, so the
    // padding check on decryption throws.
    sealed[sealed.length - 1] ^= 1;
    assertThrows(CryptoException.class, () -> run(aes.getDecryptor(), sealed));
    // Ten bytes is none of the AES key sizes (16, 24 or 32).
    assertThrows(CryptoException.class, () -> aes.createEncryptor(new byte[10], iv));
  }

  @Test
  void xteaTransformsRejectBadKeyIvAndPadding() throws Exception {
    // An 8-byte key is refused; the XTEA transforms below take 16 bytes.
    assertThrows(CryptoException.class, () -> new CipherSpec64().createEncryptor(new byte[8], new byte[8]));
    // A 4-byte IV is shorter than the 8-byte block.
    assertThrows(CryptoException.class, () -> run(new EncryptTransform(new byte[16], new byte[4], 1, 1), TEXT));
    byte[] sealed = run(new EncryptTransform(new byte[16], new byte[8], 1, 1), TEXT);
    sealed[sealed.length - 1] ^= 1;
    assertThrows(CryptoException.class, () -> run(new DecryptTransform(new byte[16], new byte[8], 1, 1), sealed));
    // Twelve bytes is not a whole number of 8-byte blocks.
    assertThrows(CryptoException.class, () -> run(new DecryptTransform(new byte[16], new byte[8], 1, 1), new byte[12]));
  }

  @Test
  void cipherSpecRejectsIvOfWrongSize() {
    CipherConfig config = new CipherConfig();
    // The preemptive timeout fails the test if the rejection takes over five seconds, so a setIV
    // that loops instead of throwing cannot hang the run.
    assertTimeoutPreemptively(Duration.ofSeconds(5),
        () -> assertThrows(CryptoException.class, () -> config.setIV(new byte[7])));
  }

  @Test
  void xxteaRoundTripsWholeBuffers() throws Exception {
    byte[] k = HEX.parseHex("0123456789abcdef0123456789abcdef");
    int[] key = new int[4];
    XteaCipher2.loadKey(k, key);
    // 8 and 12 bytes are two and three 32-bit words, both long enough for the whole-buffer cipher.
    for (int len : new int[] {8, 12}) {
      byte[] data = java.util.Arrays.copyOf(TEXT, len);
      XteaCipher2.encrypt(data, key);
      XteaCipher2.decrypt(data, key);
      assertArrayEquals(java.util.Arrays.copyOf(TEXT, len), data, "length " + len);
    }
    // One word cannot be mixed reversibly
    assertThrows(IllegalArgumentException.class, () -> XteaCipher2.encrypt(new byte[4], key));
    byte[] data = java.util.Arrays.copyOf(TEXT, 16);
    // The stream transform over the same 16 bytes must give exactly what XteaCipher2.encrypt does
    // to them in place.
    byte[] viaStream = run(new KeyedCipherStream(k, data, 32, 1), data);
    XteaCipher2.encrypt(data, key);
    assertArrayEquals(data, viaStream);
  }

  @Test
  void randomSourceKnowsOnlyRng() throws Exception {
    assertEquals(16, RandomSource.nextBytes(16).length);
    assertInstanceOf(SecureRandomSource.class, RandomSource.create());
    assertThrows(UnsupportedRandomException.class, () -> RandomSource.create("MT"));
  }

  static byte[] decryptThroughFilter(String alg, byte[] key, byte[] ivAndCipher) {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    DecryptingFilter f = new DecryptingFilter();
    // The target decodes each Base64 payload from sendData into out; the port is ignored and no
    // logger is given.
    f.init(new OutputTarget() {
      public XmlLogger getLogger() {
        return null;
      }

      public void sendData(int port, String data) {
        out.writeBytes(java.util.Base64.getDecoder().decode(data));
      }
    }, key(key), alg);
    // The IV travels in front of the ciphertext, as jdkEncrypt builds it.
    String text = java.util.Base64.getEncoder().encodeToString(ivAndCipher);
    // Five-character slices cut across the four-character Base64 groups, so the filter must hold
    // partial groups between onText calls.
    for (int p = 0; p < text.length(); p += 5) f.onText(text.substring(p, Math.min(text.length(), p + 5)));
    f.onEnd();
    return out.toByteArray();
  }

  static DataBuffer key(byte[] k) {
    DataBuffer b = new DataBuffer();
    b.append(k, k.length);
    return b;
  }

  static byte[] jdkEncrypt(String alg, byte[] k, byte[] iv, byte[] padded) throws Exception {
    // NoPadding leaves all padding to the caller, so tests can choose every pad byte; the IV is
    // then put in front of the result.
    Cipher c = Cipher.getInstance(alg + "/CBC/NoPadding");
    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, alg), new IvParameterSpec(iv));
    byte[] ct = c.doFinal(padded);
    byte[] all = java.util.Arrays.copyOf(iv, iv.length + ct.length);
    System.arraycopy(ct, 0, all, iv.length, ct.length);
    return all;
  }

  @Test
  void decryptingFilterGivesDesVectorPlaintext() throws Exception {
    byte[] k = HEX.parseHex("133457799bbcdff1");
    byte[] plain = HEX.parseHex("0123456789abcdef");
    byte[] padded = java.util.Arrays.copyOf(plain, 16);
    // Eight data bytes pad to 16, with the last byte holding the pad count 8 and the other seven
    // left zero.
    padded[15] = 8;
    byte[] sealed = jdkEncrypt("DES", k, new byte[8], padded);
    // Bytes 8 to 16 are the first ciphertext block after the 8-byte IV.
    assertEquals("85e813540f0ab405", HEX.formatHex(sealed, 8, 16));
    assertArrayEquals(plain, decryptThroughFilter("DES", k, sealed));
  }

  @Test
  void decryptingFilterHandlesAesAndTripleDesAndRejectsBadKeyOrPadding() throws Exception {
    byte[] k24 = new byte[24];
    for (int i = 0; i < 24; i++) k24[i] = (byte) (i * 7 + 1);
    byte[] iv16 = new byte[16];
    iv16[3] = 9;
    // XML Encryption padding: only the last byte (the count) is fixed
    byte[] padded = java.util.Arrays.copyOf(TEXT, 32);
    padded[20] = 77;
    // 32 - 17 = 15 pad bytes; byte 20 set to 77 shows the content of the other pad bytes is not
    // checked.
    padded[31] = 15;
    byte[] sealed = jdkEncrypt("AES", k24, iv16, padded);
    // The algorithm name must agree with the 24-byte key.
    assertArrayEquals(TEXT, decryptThroughFilter("AES192", k24, sealed));
    byte[] padded24 = java.util.Arrays.copyOf(TEXT, 24);
    padded24[23] = 7;
    // Triple DES keeps an 8-byte block, so 17 bytes pad to 24 with count 7.
    assertArrayEquals(TEXT, decryptThroughFilter("TripleDES", k24, jdkEncrypt("DESede", k24, new byte[8], padded24)));

    // A 24-byte key under AES256 is refused.
    assertThrows(XmlSecurityException.class, () -> decryptThroughFilter("AES256", k24, sealed));
    // A count of 17 is more than one 16-byte block can hold, so decryption must reject it.
    padded[31] = 17;
    byte[] badPad = jdkEncrypt("AES", k24, iv16, padded);
    assertThrows(XmlSecurityException.class, () -> decryptThroughFilter("AES192", k24, badPad));
  }
}
