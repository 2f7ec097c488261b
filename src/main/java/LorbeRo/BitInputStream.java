/*
 * Reads bit fields least-significant bit first from byte arrays passed to setBuffer, refilling the
 * int bitBuffer two bytes at a time. setBuffer keeps the count of unread array bytes even by
 * moving a lone leading byte into bitBuffer, and readBytes restores that after copying. As a
 * result, peekBits normally takes a 16-bit pair and handles a single byte only at the very end.
 * Callers peek then skip, or use readBits for both, and switch to whole bytes with alignToByte and
 * readBytes.
 */
package LorbeRo;

public class BitInputStream {
    private byte[] buffer;
    private int readPos = 0;
    private int limit = 0;
    private int bitBuffer = 0;
    private int bitCount = 0;


    // Returns the next count bits without consuming them, or -1 if not enough input is available
    public int peekBits(int count) {
        // Refills at most once per call. For example, with 3 bits held and count 10, two bytes are
        // shifted in above those 3 bits, bitCount becomes 19 and the low 10 bits are returned.
        if (bitCount < count) {
            if (readPos == limit) {
                return -1;
            }
            else if (readPos == limit - 1) {
                if (bitCount + 8 < count) {
                    return -1;
                }
                bitBuffer |= (buffer[readPos++] & 0xff) << bitCount;
                bitCount += 8;
            }
            else {
                int w = (buffer[readPos++] & 0xff);
                w |= (buffer[readPos++] & 0xff) << 8;
                bitBuffer |= w << bitCount;
                bitCount += 16;
            }
        }
        return bitBuffer & (1 << count) - 1;
    }

    public void skipBits(int count) {
        // Expects count not to exceed availableBits(), as after a successful peekBits of the same
        // count.
        bitBuffer >>= count;
        bitCount -= count;
    }


    public int readBits(int count) throws ServerException {
        int result = peekBits(count);
        if (result != -1) {
            skipBits(count);
        }
        return result;
    }

    public int readBitsSafe( int count ) {
        int result = peekBits(count);
        if (result != -1) {
            skipBits(count);
        }
        return result;
    }

    public int availableBits()
    {
        return bitCount;
    }

    public int remainingBytes() {
        // Counts only whole bytes still held in bitBuffer, so leftover bits below a byte are
        // ignored.
        return limit - readPos + (bitCount >> 3);
    }

    public void alignToByte() {
        bitBuffer >>= (bitCount & 7);
        // Drops the bits below the next byte boundary; for example, 13 held bits become 8.
        bitCount &= 0xfff8;
    }


    public boolean isEmpty() {
        return readPos == limit;
    }

    public int readBytes(byte[] outBuffer, int pos, int count)
    {
        int bytesRead = 0;

        // Drain whole bytes still held in the bit buffer first
        while (bitCount > 0 && count > 0)
        {
            outBuffer[pos++] = (byte) bitBuffer;
            bitBuffer >>= 8;
            bitCount -= 8;
            --count;
            ++bytesRead;
        }

        if (count == 0)
        {
            return bytesRead;
        }


        int bytes = limit - readPos;

        if (count > bytes)
        {
            count = bytes;
        }

        System.arraycopy(buffer, readPos, outBuffer, pos, count);
        readPos += count;

        // An odd number of bytes left in the array is evened out by pulling one byte into
        // bitBuffer.
        if (((readPos - limit) & 1) != 0)
        {
            bitBuffer = buffer[readPos++] & 0xff;
            bitCount = 8;
        }

        return bytesRead + count;
    }

    public void setBuffer(byte[] buffer, int offset, int length) throws ServerException {
        // Keep unread bytes of the previous buffer in front of the new input
        if( readPos < limit ) {
            byte[] tmp = new byte[ length + limit - readPos ];
            System.arraycopy( this.buffer, readPos, tmp, 0, limit - readPos);
            System.arraycopy( buffer, offset, tmp, limit - readPos, length );
            buffer = tmp;
            offset = 0;
            length = buffer.length;
        }
        int end = offset + length;
        // Any negative offset, length or end, or an end past the array, makes the OR negative.
        if ((offset | end | length | (buffer.length - end)) < 0)
        {
            throw new ServerException( 199, "Argument out of range");
        }

        if ((length & 1) != 0)
        {
            bitBuffer |= (buffer[offset++] & 0xff) << bitCount;
            bitCount += 8;
        }

        this.buffer = buffer;
        this.readPos = offset;
        this.limit = end;
    }
}
