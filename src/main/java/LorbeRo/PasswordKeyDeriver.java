package LorbeRo;

public class PasswordKeyDeriver {

  /**
   * Defaults: MD5, an empty password and no salt.
   */
  private String algorithm = "MD5";
  private String password = "";
  private byte[] salt = new byte[0];

  public PasswordKeyDeriver() {
  }

  public void setAlgorithm(String newAlgorithm) {
    algorithm = newAlgorithm;
  }

  public void setPassword(String newPassword) {
    password = newPassword;
  }

  public void setSalt(byte[] newSalt) {
    salt = newSalt;
  }

  /**
   * Derives key material using a diversifier block filled with 1 (64 bytes, 128 for SHA-384/512).
   */
  public byte[] deriveEncryptionKey(int iterations, int keyLength) throws Exception {
    // The fill byte (1, 2 or 3) is the only difference between the three derivations, so the same
    // password and salt give unrelated key, IV and MAC material.
    byte[] block = new byte[64];
    for (int i = 0; i < 64; i++)
      block[i] = 1;
    return derive(iterations, block, keyLength);
  }

  /**
   * Derives key material using a diversifier block filled with 2 (64 bytes, 128 for SHA-384/512).
   */
  public byte[] deriveIvKey(int iterations, int keyLength) throws Exception {
    byte[] block = new byte[64];
    for (int i = 0; i < 64; i++)
      block[i] = 2;
    return derive(iterations, block, keyLength);
  }

  /**
   * Derives key material using a diversifier block filled with 3 (64 bytes, 128 for SHA-384/512).
   */
  public byte[] deriveMacKey(int iterations, int keyLength) throws Exception {
    byte[] block = new byte[64];
    for (int i = 0; i < 64; i++)
      block[i] = 3;
    return derive(iterations, block, keyLength);
  }

  private byte[] derive(int iterations, byte[] block, int keyLength) throws Exception {
    HashAlgorithm hash = HashAlgorithm.forName(algorithm);
    // Digest size in bytes, for example 16 for MD5.
    int digestSize = hash.getDigestBits() / 8;
    // Block size v: 128 bytes for SHA-384/512, 64 for the smaller hashes.
    int v = digestSize > 32 ? 128 : 64;
    if (block.length != v) {
      byte id = block[0];
      block = new byte[v];
      java.util.Arrays.fill(block, id);
    }
    byte[] saltBuffer, output;
    {
      // The salt repeated to fill a multiple of v bytes
      int saltLength = v * (int) Math.ceil((salt == null || salt.length == 0 ? 0 : salt.length) / (double) v);
      saltBuffer = new byte[saltLength];
      if (salt != null && salt.length != 0) {
        for (int i = 0; i < saltBuffer.length; i++)
          saltBuffer[i] = salt[i % salt.length];
      } else {
        saltBuffer = EmptyBytes.EMPTY;
      }
    }
    {
      // The password in UTF-16BE with a two-byte zero terminator, repeated
      // to fill a multiple of v bytes
      byte[] passwordBytes = passwordBytes();
      int passwordBlock = v * (int) Math.ceil((passwordBytes == null || passwordBytes.length == 0 ? 0 : passwordBytes.length) / (double) v);
      byte[] passwordBuffer = new byte[passwordBlock];
      if (passwordBytes != null && passwordBytes.length != 0) {
        for (int i = 0; i < passwordBuffer.length; i++)
          passwordBuffer[i] = passwordBytes[i % passwordBytes.length];
      } else {
        passwordBuffer = EmptyBytes.EMPTY;
      }
      
      // Construct BufferIN: salt followed by password
      ByteBuffer keyIn = new ByteBuffer();
      keyIn.appendBytes(saltBuffer);
      keyIn.appendBytes(passwordBuffer);
      byte[] keyInBytes = keyIn.toByteArray();
      
      // Enough digests to cover keyLength. With MD5 and keyLength 24 this is 2, and the 32 bytes
      // are cut to 24 at the end.
      int blockCount = (int)Math.ceil(keyLength / (double) digestSize);
      output = EmptyBytes.EMPTY;
      for (int i = 0; i < blockCount; i++ ) {
        // Ri = H^iterations(Block+BUFFERIN)
        hash.reset();
        hash.processBytes(block, 0, block.length, block, 0);
        hash.update(keyInBytes, 0, keyInBytes.length);
        byte[] Ri = HashAlgorithm.finish(hash);
        // have to do it times (iterations - 1)
        for (int iteration = 1; iteration < iterations; iteration++) {
          hash.reset();
          Ri = hash.digest(Ri);
        }
        // Repeat the hash to fill v bytes
        byte[] paddedRi = new byte[v];
        for (int i1 = 0; i1 < paddedRi.length; i1++)
          paddedRi[i1] = Ri[i1 % Ri.length];
        
        // add to IN
        int length = keyInBytes.length / v;
        // Each v-byte block of the input becomes (block + paddedRi + 1) mod 2^(8v), read
        // big-endian, and the carry out of the top byte is dropped. Every later output block
        // depends on this update.
        for (int i1 = 0; i1 < length; i1++) {
          int carry = 1;
          for (int j = v - 1; j >= 0; j--) {
            //Use & 0xFF to make bytes unsigned
            int tmp = carry + ((keyInBytes[i1 * v + j] & 0xFF) + (paddedRi[j] & 0xFF));
            keyInBytes[i1 * v + j] = (byte)tmp;
            carry = tmp >> 8;
          }
        }
        
        // append Ri to the output
        byte[] copy = ByteUtils.copyOf(output);
        output = new byte[copy.length + Ri.length];
        System.arraycopy(copy, 0, output, 0, copy.length);
        System.arraycopy(Ri, 0, output, copy.length, Ri.length);
      }
    }
    ByteBuffer result = new ByteBuffer();
    result.appendBytes(output);
    return result.subBytes(0, keyLength);
  }
  
  private byte[] passwordBytes() throws Exception {
    if (password.length() == 0) {
      return EmptyBytes.EMPTY;
    }
    // One extra character of zero bytes forms the terminator: "ab" becomes 00 61 00 62 00 00. An
    // empty password gets no terminator at all.
    byte[] passwordBytes = new byte[(password.length() + 1) * 2];
    byte[] mainPasswordBytes = password.getBytes("UTF-16BE");
    System.arraycopy(mainPasswordBytes, 0, passwordBytes, 0, mainPasswordBytes.length);
    return passwordBytes;
  }
}
