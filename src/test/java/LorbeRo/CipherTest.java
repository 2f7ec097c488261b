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
  static final byte[] TEXT = "Seventeen bytes!!".getBytes();

  static byte[] run(CryptoTransform t, byte[] data) throws CryptoException {
    return t.transformFinalBlock(data, 0, data.length);
  }

  // Job L1: XTEA matches the published vector; CipherConfig makes its own key and IV and round-trips.
  @Test
  void xteaVectorAndCipherConfigRoundTrip() throws Exception {
    byte[] block = new byte[8];
    int[] key = new int[4];
    XteaCipher.loadKey(new byte[16], key);
    XteaCipher.encryptBlock(block, key, 32);
    assertEquals("dee9d4d8f7131ed9", HEX.formatHex(block));
    XteaCipher.decryptBlock(block, key, 32);
    assertArrayEquals(new byte[8], block);

    CipherConfig config = new CipherConfig();
    byte[] sealed = run(config.getEncryptor(), TEXT);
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
    byte[] padded = java.util.Arrays.copyOf(TEXT, 24);
    java.util.Arrays.fill(padded, 17, 24, (byte) 7);
    byte[] chain = iv, expected = new byte[24];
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
    Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
    jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
    byte[] sealed = run(aes.getEncryptor(), TEXT);
    assertArrayEquals(jdk.doFinal(TEXT), sealed);
    assertArrayEquals(TEXT, run(aes.getDecryptor(), sealed));

    sealed[sealed.length - 1] ^= 1;
    assertThrows(CryptoException.class, () -> run(aes.getDecryptor(), sealed));
    assertThrows(CryptoException.class, () -> aes.createEncryptor(new byte[10], iv));
  }

  @Test
  void xteaTransformsRejectBadKeyIvAndPadding() throws Exception {
    assertThrows(CryptoException.class, () -> new CipherSpec64().createEncryptor(new byte[8], new byte[8]));
    assertThrows(CryptoException.class, () -> run(new EncryptTransform(new byte[16], new byte[4], 1, 1), TEXT));
    byte[] sealed = run(new EncryptTransform(new byte[16], new byte[8], 1, 1), TEXT);
    sealed[sealed.length - 1] ^= 1;
    assertThrows(CryptoException.class, () -> run(new DecryptTransform(new byte[16], new byte[8], 1, 1), sealed));
    assertThrows(CryptoException.class, () -> run(new DecryptTransform(new byte[16], new byte[8], 1, 1), new byte[12]));
  }

  @Test
  void cipherSpecRejectsIvOfWrongSize() {
    CipherConfig config = new CipherConfig();
    assertTimeoutPreemptively(Duration.ofSeconds(5),
        () -> assertThrows(CryptoException.class, () -> config.setIV(new byte[7])));
  }

  @Test
  void xxteaRoundTripsWholeBuffers() throws Exception {
    byte[] k = HEX.parseHex("0123456789abcdef0123456789abcdef");
    int[] key = new int[4];
    XteaCipher2.loadKey(k, key);
    for (int len : new int[] {4, 8, 12}) {
      byte[] data = java.util.Arrays.copyOf(TEXT, len);
      byte[] copy = data.clone();
      try {
        XteaCipher2.encrypt(data, key);
        XteaCipher2.decrypt(data, key);
        assertArrayEquals(copy, data, "length " + len);
      } catch (IllegalArgumentException tooShort) {
        assertEquals(4, len);
      }
    }
    byte[] data = java.util.Arrays.copyOf(TEXT, 16);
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
}
