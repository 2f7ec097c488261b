/*
 * Each call to transformFinalBlock starts the chain again from a copy of iv, so one instance can
 * run several messages with the same IV. The subclass sees each piece only through the shared
 * block field, which processBlock changes in place. Encrypting pads the data, checks the length
 * and IV, then runs the blocks; decrypting checks, runs the blocks, then strips the padding and
 * checks it.
 */
package LorbeRo;

import java.util.Arrays;

/**
 * Runs a subclass's block function (processBlock on block) over whole data. With
 * canTransformMultipleBlocks the data is one block; otherwise it is cut into blockSize pieces,
 * chained from the IV (CBC) when ivEnabled and PKCS#7 padded when paddingEnabled.
 * States 3 and 4 encrypt, any other state decrypts.
 */
abstract class BlockCipherStream implements CryptoTransform {
  protected boolean paddingEnabled;
  protected boolean ivEnabled;
  protected boolean canTransformMultipleBlocks;
  protected boolean canReuseTransform;
  protected int state;
  protected byte[] block;
  private byte[] iv;
  private int blockSize;

  BlockCipherStream(byte[] iv, int blockSize, int ivSize, int state, int cipherMode) {
    this.iv = iv;
    this.blockSize = blockSize;
    this.state = state;
  }

  protected abstract void processBlock() throws Exception;

  public byte[] transformFinalBlock(byte[] input, int offset, int count) throws CryptoException {
    try {
      byte[] data = Arrays.copyOfRange(input, offset, offset + count);
      if (canTransformMultipleBlocks) {
        block = data;
        processBlock();
        return block;
      }
      boolean encrypt = state == 3 || state == 4;
      if (encrypt && paddingEnabled) {
        // Always adds 1 to blockSize bytes: with blockSize 16, count 20 gives pad 12 and 32 bytes,
        // while count 16 gives a whole extra block of sixteen 16s.
        int pad = blockSize - count % blockSize;
        data = Arrays.copyOf(data, count + pad);
        Arrays.fill(data, count, data.length, (byte) pad);
      }
      if (data.length % blockSize != 0)
        throw new CryptoException("Data length is not a multiple of the block size.");
      if (ivEnabled && (iv == null || iv.length != blockSize))
        throw new CryptoException("IV size is not valid for this algorithm.");
      byte[] chain = ivEnabled ? iv.clone() : null;
      for (int p = 0; p < data.length; p += blockSize) {
        block = Arrays.copyOfRange(data, p, p + blockSize);
        // The input block is kept because in CBC decryption the next block chains from this
        // ciphertext, not from the output.
        byte[] in = block.clone();
        if (encrypt && chain != null) xor(block, chain);
        processBlock();
        if (!encrypt && chain != null) xor(block, chain);
        if (chain != null) chain = encrypt ? block.clone() : in;
        System.arraycopy(block, 0, data, p, blockSize);
      }
      if (!encrypt && paddingEnabled) {
        // The last byte gives the pad length; each of the last pad bytes must equal it, and a
        // value of 0 or above blockSize is refused.
        int pad = data.length == 0 ? 0 : data[data.length - 1] & 0xff;
        boolean ok = pad >= 1 && pad <= blockSize;
        for (int i = data.length - pad; ok && i < data.length; i++) ok = (data[i] & 0xff) == pad;
        if (!ok) throw new CryptoException("Padding is invalid and cannot be removed.");
        data = Arrays.copyOf(data, data.length - pad);
      }
      return data;
    } catch (CryptoException e) {
      throw e;
    } catch (Exception e) {
      throw new CryptoException(e.toString());
    }
  }

  private static void xor(byte[] b, byte[] with) {
    for (int i = 0; i < b.length; i++) b[i] ^= with[i];
  }
}
