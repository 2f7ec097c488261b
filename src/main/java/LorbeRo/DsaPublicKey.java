package LorbeRo;

/**
 * A DSA public key: the INTEGER (tag 2) y.
 */
class DsaPublicKey extends CodecBase2 {
    DsaPublicKey() {
        tag = 2;
    }
}
