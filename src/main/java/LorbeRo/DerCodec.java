package LorbeRo;

/**
 * DerWriter under the name its callers use; made over bytes, it reads them.
 */
class DerCodec extends DerWriter {
    DerCodec() {
    }

    DerCodec(byte[] data) {
        super(data);
    }
}
