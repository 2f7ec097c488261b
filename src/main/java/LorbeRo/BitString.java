package LorbeRo;

/**
 * A BIT STRING (tag 3); data is its content, starting with the count of unused bits.
 */
class BitString extends CodecBase2 {
    byte[] data;

    BitString() {
        tag = 3;
    }

    @Override
    protected int process(byte[] bytes, int pos) {
        pos = super.process(bytes, pos);
        data = value;
        return pos;
    }
}
