package LorbeRo;

/**
 * Fixed-size byte store holding records; longs are big-endian.
 */
class RecordStore {
    private final java.nio.ByteBuffer data;

    RecordStore(int size) {
        data = java.nio.ByteBuffer.allocate(size);
    }

    long readLong(int offset) {
        return data.getLong(offset);
    }

    void writeLong(int offset, long value) {
        data.putLong(offset, value);
    }
}
