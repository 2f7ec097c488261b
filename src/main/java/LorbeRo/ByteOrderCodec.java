package LorbeRo;

/**
 * Writes and reads an integer of a given number of bytes at an offset in a byte array.
 */
abstract class ByteOrderCodec {
    public abstract void copyToArray( long src, byte[] dst, int dst_offset, int size );

    public abstract long readLong( byte[] p_array, int p_byteOffset, int p_byteLength );
}
