/*
 * Derives a key from a password and salt with PBKDF2 over a pseudorandom function chosen by name,
 * HMACSHA1 by default. Callers set the password, salt, iteration count and key length in bits,
 * then call generateKey, which builds the function through PrfUtils and passes the fields to
 * deriveKey. deriveKey computes enough digest-sized blocks and truncates them to the requested
 * length.
 */
package LorbeRo;

public class Pbkdf2KeyGenerator {
  private static byte[] EMPTY = new byte[0];

  private String algorithm = "HMACSHA1";

  private byte[] password = new byte[0];
  private byte[] salt = new byte[0];

  private int iterationCount;
  private int keyLength;

  private byte[] derivedKey;

  public String getAlgorithm() {
    return algorithm;
  }
  
  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public byte[] getPassword() {
    return password;
  }
  
  public void setPassword(byte[] password) {
    this.password = password;
  }

  public byte[] getSalt() {
    return salt;
  }
  
  public void setSalt(byte[] salt) {
    this.salt = salt;
  }
  
  public int getIterationCount() {
    return iterationCount;
  }
  
  public void setIterationCount(int iterationCount) {
    this.iterationCount = iterationCount;
  }
  
  public int getKeyLength() {
    return keyLength;
  }
  
  /**
   * Sets the desired length of the derived key in bits.
   *
   * @param keyLength
   *          Desired length of derived key in bits.
   */
  public void setKeyLength(int keyLength) {
    this.keyLength = keyLength;
  }

  public byte[] generateKey() throws CryptoException {
    return deriveKey(PrfUtils.create(getAlgorithm()), getPassword(), getSalt(),
        getIterationCount(), getKeyLength());
  }
  
  public byte[] deriveKey(final Prf prf, byte[] password, byte[] salt, final int iterationCount,
      final int keyLength) throws CryptoException {
    // Lengths arrive in bits and are converted to bytes by integer division, so 100 bits give 12
    // bytes.
    final int derivedKeyByteLength = keyLength / 8;
    final int digestLength = PrfUtils.getMacLength(prf) / 8;

    this.derivedKey = new byte[derivedKeyByteLength];

    // PBKDF2 allows at most 2^32-1 blocks of digest length.
    if (derivedKeyByteLength > (Math.pow(2, 32) - 1) * digestLength) {
      throw new BufferException(200, "derived key too long");
    }

    if (password == null) {
      password = EMPTY;
    }

    if (salt == null) {
      salt = EMPTY;
    }

    // The block count is rounded up; for example, a 32-byte key with a 20-byte digest needs 2
    // blocks (40 bytes), of which the first 32 are kept.
    int blocks = blockCount(derivedKeyByteLength, digestLength);

    final byte[] generatedBytes = new byte[blocks * digestLength];

    int offset = 0;
    for (int i = 0; i < blocks; i++) {
      computeBlock(prf, password, salt, iterationCount, i, generatedBytes, offset);

      offset += digestLength;
    }

    ByteUtils.copy(generatedBytes, 0, this.derivedKey, 0, derivedKeyByteLength);

    return this.derivedKey;
  }

  private static void computeBlock(final Prf prf, final byte[] password, final byte[] salt, final int iterationCount,
      int currentBlockNumber, final byte[] output, final int outputOffset) throws CryptoException {
    // Block numbers start at 1 and are appended big-endian to the salt, so the loop's first block
    // uses the salt followed by 00 00 00 01.
    currentBlockNumber += 1;

    byte[] saltWithBlock = new byte[salt.length + 4];

    ByteUtils.copy(salt, 0, saltWithBlock, 0, salt.length);

    saltWithBlock[salt.length + 0] = (byte)(currentBlockNumber >>> 24);
    saltWithBlock[salt.length + 1] = (byte)(currentBlockNumber >>> 16);
    saltWithBlock[salt.length + 2] = (byte)(currentBlockNumber >>> 8);
    saltWithBlock[salt.length + 3] = (byte)(currentBlockNumber & 0xff);

    final byte[] resultBlock = new byte[PrfUtils.getMacLength(prf) / 8];

    byte[] prevDigestLocal = saltWithBlock;

    // Each iteration MACs the previous output with the password as key and XORs the result in; the
    // first input is the salt plus the block number, and an iterationCount of 0 or below leaves
    // the block all zero.
    for (int i = 0; i < iterationCount; i++) {
      prf.reset();

      PrfUtils.initKey(prf, password);
      prf.update(prevDigestLocal, 0, prevDigestLocal.length);

      prevDigestLocal = PrfUtils.finish(prf);

      xorInto(resultBlock, prevDigestLocal);
    }

    ByteUtils.copy(resultBlock, 0, output, outputOffset, resultBlock.length);
  }

  private static void xorInto(final byte[] outBlock, final byte[] inBlock) {
    for (int i = 0; i < outBlock.length; i++) {
      outBlock[i] ^= inBlock[i];
    }
  }
  
  /**
   * Ceiling division of length by blockLength.
   */
  private int blockCount(final int length, final int blockLength) {
    return length / blockLength + ((length % blockLength) > 0 ? 1 : 0);
  }
}
