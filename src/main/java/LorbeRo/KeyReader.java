package LorbeRo;

/**
 * DerWriter under the name its callers use; made over bytes, it reads them.
 */
class KeyReader extends DerWriter {
    KeyReader(byte[] data) {
        super(data);
    }
}
