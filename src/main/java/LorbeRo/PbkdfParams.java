package LorbeRo;

/**
 * Defaults: MD5, empty password, empty salt.
 */
public class PbkdfParams
{
  private String algorithm = "MD5";
  private String password = "";
  private byte[] salt = new byte[0];

  public void setAlgorithm(String value)
  {
    this.algorithm = value;
  }

  public void setPassword(String value) {
    this.password = value;
  }

  public void setSalt(byte[] value) {
    this.salt = value;
  }

  /**
   * Key and IV share pbkdf and differ only in the block: all 1s here, all 2s for the IV (64 bytes,
   * 128 for SHA-384/512).
   */
  public byte[] deriveKey(int numIterations, int keySize) throws Exception {
    byte[] bbuf = new byte[64];
    for (int i = 0; i < bbuf.length; i++) bbuf[i] = 1;
    return pbkdf(numIterations, bbuf, keySize);
  }

  public byte[] deriveIv(int numIterations, int size) throws Exception {
    byte[] bbuf = new byte[64];
    for (int i = 0; i < bbuf.length; i++) bbuf[i] = 2;
    return pbkdf(numIterations, bbuf, size);
  }

  private byte[] pbkdf(int numIterations, byte[] bbuf, int size) throws Exception {
    HashAlgorithm digester = HashAlgorithm.getInstance(this.algorithm);
    int hLen = digester.getBitLength() / 8;
    // Block size v: 128 bytes for SHA-384/512, 64 for the smaller hashes.
    int v = hLen > 32 ? 128 : 64;
    if (bbuf.length != v) {
      byte id = bbuf[0];
      bbuf = new byte[v];
      java.util.Arrays.fill(bbuf, id);
    }

    byte[] input = null;

    // A null or empty salt contributes no bytes.
    if ((this.salt != null) && (this.salt.length != 0))
    {
      // The salt repeats to fill a whole number of v-byte blocks, e.g. with v = 64 20 bytes become 64
      // and 70 bytes become 128.
      input = new byte[v * (int)Math.ceil(this.salt.length / (double)v)];
      for (int i = 0; i < input.length; i++) input[i] = this.salt[(i % this.salt.length)];
    }
    else {
      input = EmptyBytes.EMPTY;
    }
    byte[] password = encodePassword();
    byte[] pseedbuf;
    if ((password != null) && (password.length != 0))
    {
      pseedbuf = new byte[v * (int)Math.ceil(password.length / (double)v)];
      for (int i = 0; i < pseedbuf.length; i++) pseedbuf[i] = password[(i % password.length)];
    } else {
      pseedbuf = EmptyBytes.EMPTY;
    }
    ByteBuffer seed_accum = new ByteBuffer();
    seed_accum.appendBytes(input);
    seed_accum.appendBytes(pseedbuf);
    byte[] seedbuf = seed_accum.toByteArray();

    // Example: 24 bytes from a 16-byte digest needs 2 rounds.
    int rounds = (int)Math.ceil((double)size / hLen);

    byte[] T = EmptyBytes.EMPTY;
    for (int i = 0; i < rounds; i++)
    {
      digester.reset();
      // The diversifier block goes in before the seed in every round.
      digester.transform(bbuf, 0, bbuf.length, bbuf, 0);
      digester.update(seedbuf, 0, seedbuf.length);

      byte[] U = HashAlgorithm.finish(digester);
      // numIterations of 1 or less adds no extra hashing.
      for (int j = 1; j < numIterations; j++)
      {
        digester.reset();
        U = digester.digest(U);
      }

      // U repeats to v bytes for the block addition.
      byte[] U2 = new byte[v];
      for (int j = 0; j < U2.length; j++) U2[j] = U[(j % U.length)];

      // Adds U2 plus one to every v-byte block of the seed, with carry.
      for (int j = 0; j < seedbuf.length / v; j++)
      {
        int accum = 1;
        for (int k = v - 1; k >= 0; k--)
        {
          accum += (seedbuf[(j * v + k)] & 0xFF) + (U2[k] & 0xFF);
          // A carry out of byte 0 is dropped, so each block wraps modulo 2^(8v).
          seedbuf[(j * v + k)] = ((byte)accum);
          accum >>= 8;
        }

      }

      byte[] Tcopy = ByteUtils.copyOf(T);
      T = new byte[Tcopy.length + U.length];
      System.arraycopy(Tcopy, 0, T, 0, Tcopy.length);
      System.arraycopy(U, 0, T, Tcopy.length, U.length);
    }

    ByteBuffer derived_key_accum = new ByteBuffer();
    derived_key_accum.appendBytes(T);
    // Truncated to size bytes.
    return derived_key_accum.subBytes(0, size);
  }

  private byte[] encodePassword() throws Exception {
    if (this.password.length() == 0) {
      return EmptyBytes.EMPTY;
    }
    // UTF-16BE plus two zero bytes, e.g. "ab" gives 6 bytes.
    byte[] bpassword = new byte[(this.password.length() + 1) * 2];
    byte[] bytes = this.password.getBytes("UTF-16BE");
    System.arraycopy(bytes, 0, bpassword, 0, bytes.length);
    return bpassword;
  }
}
