package LorbeRo;

/**
 * TripleDES decryptor for DecryptingFilter.
 */
class TripleDesCipher extends TypedPair {
  TripleDesCipher(Object owner, Object lock) {
    super(owner, lock, 2);
  }
}
