package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.jupiter.api.Test;

class KeyDerivationTest {
  static final HexFormat HEX = HexFormat.of();
  static final byte[] SALT = "saltsaltsalt".getBytes(StandardCharsets.US_ASCII);

  static byte[] pbkdf2(String alg, String pw, byte[] salt, int iter, int bits) throws CryptoException {
    Pbkdf2KeyGenerator g = new Pbkdf2KeyGenerator();
    g.setAlgorithm(alg);
    g.setPassword(pw.getBytes(StandardCharsets.US_ASCII));
    g.setSalt(salt);
    g.setIterationCount(iter);
    g.setKeyLength(bits);
    return g.generateKey();
  }

  static PKCS12ParametersGenerator bc(Digest d, String pw, int iter) {
    PKCS12ParametersGenerator g = new PKCS12ParametersGenerator(d);
    g.init(PBEParametersGenerator.PKCS12PasswordToBytes(pw.toCharArray()), SALT, iter);
    return g;
  }

  // Job L2: PBKDF2 gives the RFC 6070 vectors and the PKCS#12 derivation matches BouncyCastle.
  @Test
  void pbkdf2Rfc6070AndPkcs12MatchReferences() throws Exception {
    byte[] salt = "salt".getBytes(StandardCharsets.US_ASCII);
    assertEquals("0c60c80f961f0e71f3a9b524af6012062fe037a6", HEX.formatHex(pbkdf2("HMACSHA1", "password", salt, 1, 160)));
    assertEquals("4b007901b765489abead49d926f721d065a429c1", HEX.formatHex(pbkdf2("HMACSHA1", "password", salt, 4096, 160)));

    PasswordKeyDeriver d = new PasswordKeyDeriver();
    d.setAlgorithm("SHA1");
    d.setPassword("smeg");
    d.setSalt(SALT);
    assertArrayEquals(((KeyParameter) bc(new SHA1Digest(), "smeg", 3).generateDerivedParameters(192)).getKey(),
        d.deriveEncryptionKey(3, 24));
  }

  @Test
  void pkcs12DerivationsMatchBouncyCastleForEachPurposeAndHash() throws Exception {
    PasswordKeyDeriver d = new PasswordKeyDeriver();
    d.setPassword("queeg");
    d.setSalt(SALT);
    ParametersWithIV keyIv = (ParametersWithIV) bc(new MD5Digest(), "queeg", 2).generateDerivedParameters(128, 64);
    assertArrayEquals(keyIv.getIV(), d.deriveIvKey(2, 8));
    assertArrayEquals(((KeyParameter) bc(new MD5Digest(), "queeg", 2).generateDerivedMacParameters(160)).getKey(),
        d.deriveMacKey(2, 20));

    PbkdfParams p = new PbkdfParams();
    p.setPassword("queeg");
    p.setSalt(SALT);
    assertArrayEquals(((KeyParameter) keyIv.getParameters()).getKey(), p.deriveKey(2, 16));
    assertArrayEquals(keyIv.getIV(), p.deriveIv(2, 8));

    // SHA-512 works on 128-byte blocks
    d.setAlgorithm("SHA512");
    assertArrayEquals(((KeyParameter) bc(new SHA512Digest(), "queeg", 2).generateDerivedParameters(1024)).getKey(),
        d.deriveEncryptionKey(2, 128));
    p.setAlgorithm("SHA512");
    ParametersWithIV keyIv512 = (ParametersWithIV) bc(new SHA512Digest(), "queeg", 2).generateDerivedParameters(1024, 128);
    assertArrayEquals(((KeyParameter) keyIv512.getParameters()).getKey(), p.deriveKey(2, 128));
    assertArrayEquals(keyIv512.getIV(), p.deriveIv(2, 16));
  }

  @Test
  void pbkdf2CountsBlocksPast255AndRejectsUnknownPrf() throws Exception {
    int bits = 257 * 20 * 8;
    byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        .generateSecret(new PBEKeySpec("pw".toCharArray(), SALT, 1, bits)).getEncoded();
    assertArrayEquals(expected, pbkdf2("HMACSHA1", "pw", SALT, 1, bits));
    assertThrows(CryptoException.class, () -> pbkdf2("HMACNONE", "pw", SALT, 1, 128));
  }

  @Test
  void md4GivesRfc1320Vectors() {
    String[][] vectors = {
        {"", "31d6cfe0d16ae931b73c59d7e0c089c0"},
        {"abc", "a448017aaf21d8525fc10ae87aa6729d"},
        {"message digest", "d9130a8164549fe818874806e1c7014b"},
        {"12345678901234567890123456789012345678901234567890123456789012345678901234567890",
            "e33b4ddc9c38f2199c3e7b164fcc0536"}};
    Md4Digest md4 = new Md4Digest();
    for (String[] v : vectors) {
      byte[] in = v[0].getBytes(StandardCharsets.US_ASCII);
      md4.reset();
      md4.update(in, 0, 5 < in.length ? 5 : in.length);
      md4.update(in, 5 < in.length ? 5 : in.length, in.length - (5 < in.length ? 5 : in.length));
      assertEquals(v[1], HEX.formatHex(md4.doFinal()), v[0]);
    }
  }

  @Test
  void hmacGivesRfc2202Vectors() throws Exception {
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    byte[] key = new byte[16];
    java.util.Arrays.fill(key, (byte) 0x0b);
    assertEquals("9294727a3638bb1c13f48ef8158bfc9d",
        HEX.formatHex(HmacUtil.hmac(md5, HmacUtil.prepareKey(md5, key), "Hi There".getBytes())));
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", HEX.formatHex(HmacUtil.hmac(sha1,
        HmacUtil.prepareKey(sha1, "Jefe".getBytes()), "what do ya want for nothing?".getBytes())));
    byte[] longKey = new byte[80];
    java.util.Arrays.fill(longKey, (byte) 0xaa);
    assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112", HEX.formatHex(HmacUtil.hmac(sha1,
        HmacUtil.prepareKey(sha1, longKey), "Test Using Larger Than Block-Size Key - Hash Key First".getBytes())));
  }

  @Test
  void digestHelperChainsHashesOrDelegatesHmac() throws Exception {
    byte[] secret = "secret".getBytes();
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    md5.update("salt".getBytes());
    byte[] d1 = md5.digest(secret);
    md5.update(d1);
    md5.update("salt".getBytes());
    byte[] d2 = md5.digest(secret);
    byte[] key = new byte[16], iv = new byte[8];
    DigestHelper h = new DigestHelper();
    h.setSalt("salt");
    h.setSecret(secret);
    h.derive(1, key, iv);
    assertArrayEquals(d1, key);
    assertArrayEquals(java.util.Arrays.copyOf(d2, 8), iv);

    md5.update("salt".getBytes());
    md5.update(d1);
    byte[] r2 = md5.digest(secret);
    assertArrayEquals(java.util.Arrays.copyOf(r2, 4),
        java.util.Arrays.copyOfRange(DigestHelper.deriveKey(1, "MD5", "salt", secret, 20, true), 16, 20));

    assertArrayEquals(pbkdf2("HMACSHA256", "secret", "salt".getBytes(), 3, 256),
        DigestHelper.deriveKey(3, "HMACSHA256", "salt", secret, 32, false));
    assertThrows(CryptoException.class, () -> DigestHelper.deriveKey(1, "NOPE", "salt", secret, 8, false));
  }
}
