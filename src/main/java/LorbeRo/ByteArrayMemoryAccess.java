/*
 * Implements ByteOrderCodec's long-to-bytes and bytes-to-long conversions by passing the offset
 * and length straight to ByteUtils.writeLong and ByteUtils.readLong.
 */
package LorbeRo;

class ByteArrayMemoryAccess extends ByteOrderCodec {
    @Override
    public void copyToArray( long src, byte[] dst, int dst_offset, int size ) {
        ByteUtils.writeLong( src, dst, dst_offset, size );
    }


    @Override
    public long readLong( byte[] p_array, int p_byteOffset, int p_byteLength ) {
        return ByteUtils.readLong( p_array, p_byteOffset, p_byteLength );
    }
}
