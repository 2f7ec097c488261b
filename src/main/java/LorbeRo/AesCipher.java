package LorbeRo;

/**
 * AES decryptor for DecryptingFilter.
 */
class AesCipher extends TypedPair {
  AesCipher(Object owner, Object lock) {
    super(owner, lock, 1);
  }
}
