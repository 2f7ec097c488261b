/*
 * Keeps a growable byte array in which only the first length bytes count as content. set methods
 * replace that content, and append methods grow the array through ensureCapacity. deleteRange and
 * truncate shrink the content in place. The static search and compare helpers work on any array,
 * and the instance forms run them over buffer limited to length. Strings pass through ByteUtils
 * with the charset set by setCharset, so that charset must be set before setString, appendString
 * or decode if a specific encoding is needed.
 */
package LorbeRo;

class ByteBuffer {
    /**
     * The array starts at 256 bytes and is usually longer than the content, so bytes past length
     * are stale leftovers and not data.
     */
    private byte[] buffer = new byte[256];
    private int length;
    private String charset;
    /**
     * -1 leaves reset keeping the current array. Any other value makes reset swap in a fresh array
     * of exactly maxSize bytes whenever the sizes differ.
     */
    private int maxSize = -1;

    ByteBuffer() {
    }

    ByteBuffer(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    ByteBuffer(byte[] bytes, int offset, int len) {
        setBytes(bytes, offset, len);
    }

    ByteBuffer setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    /**
     * Only the logical length is cleared, so the old bytes stay in the array until they are
     * overwritten.
     */
    void reset() {
        length = 0;
        if (maxSize != -1 && buffer.length != maxSize) {
            buffer = new byte[maxSize];
        }
    }

    /**
     * The existing array is reused only when it is strictly longer than len. For example, with the
     * 256-byte array a len of 256 or 300 replaces the array with a ByteUtils.copy of just that
     * range, so later appends must grow it again.
     */
    ByteBuffer setBytes(byte[] newBytes, int offset, int len) {
        if (buffer.length > len)
            System.arraycopy(newBytes, offset, buffer, 0, len);
        else
            buffer = ByteUtils.copy(newBytes, offset, len);

        this.length = len;
        return this;
    }

    ByteBuffer setBytes(byte[] newBytes, int len) {
        return setBytes(newBytes, 0, len);
    }

    ByteBuffer setBytes(byte[] newBytes) {
        return setBytes(newBytes, newBytes.length);
    }

    ByteBuffer setString(String str) {
        return setBytes(ByteUtils.getBytes(str, charset));
    }

    /**
     * An empty buffer is filled through setBytes, which can adopt a smaller array, and a non-empty
     * one is extended through appendBytes.
     */
    ByteBuffer writeBytes(byte[] newBytes) {
        return length == 0 ? setBytes(newBytes) : appendBytes(newBytes);
    }

    ByteBuffer writeBytes(byte[] newBytes, int offset, int len) {
        return length == 0 ? setBytes(newBytes, offset, len) : appendBytes(newBytes, offset, len);
    }

    ByteBuffer appendString(String str) throws BufferException {
        return appendBytes(ByteUtils.getBytes(str, charset));
    }

    ByteBuffer appendBytes(byte[] newBytes) {
        return appendBytes(newBytes, 0, newBytes.length);
    }

    /**
     * A null source is ignored and returns this unchanged. Capacity is ensured before the copy, so
     * arraycopy writes at index length without overflowing the array.
     */
    ByteBuffer appendBytes(byte[] newBytes, int offset, int len) {
        if (newBytes != null) {
            this.ensureCapacity(len);

            System.arraycopy(newBytes, offset, buffer, length, len);
            length += len;
        }

        return this;
    }

    ByteBuffer appendInt(int value) {
        return appendBytes(ByteUtils.intToBytes(value));
    }

    ByteBuffer appendLong(long value) {
        return appendBytes(ByteUtils.longToBytes(value, 8));
    }

    /**
     * Shares the growth rule of appendBytes, so a full array grows by a quarter rather than by one
     * byte.
     */
    ByteBuffer appendByte(byte byteVal) {
        ensureCapacity(1);
        buffer[length++] = byteVal;
        return this;
    }

    /**
     * Ranges that are out of bounds or empty are ignored silently. For length 10 and range 2 to 5,
     * bytes 5 to 9 move down to 2 to 6 and length becomes 7.
     */
    ByteBuffer deleteRange(int start, int end) {
        if (0 <= start && start < end && end <= length) {
            System.arraycopy(buffer, end, buffer, start, length - end);
            length -= end - start;
        }

        return this;
    }

    /**
     * A newLength at or beyond length, or a negative one, fails the range check in deleteRange and
     * changes nothing.
     */
    ByteBuffer truncate(int newLength) {
        return deleteRange(newLength, length);
    }

    /**
     * Grows to the needed size plus a quarter. For example, length 250 in a 256-byte array with
     * len 10 needs 260 bytes and gets a 325-byte array. Running out of heap is reported as
     * BufferException rather than an Error.
     */
    private void ensureCapacity(int len) {
        int newLen = length + len;
        if (buffer.length < newLen) {
            try {
                newLen += newLen / 4;
                byte[] newBuffer = new byte[newLen];
                System.arraycopy(buffer, 0, newBuffer, 0, length);
                buffer = newBuffer;
            } catch (OutOfMemoryError oome) {
                throw new BufferException("Java heap space out of memory.");
            }
        }

    }

    /**
     * An empty prefix matches any array, and a prefix longer than bytes never matches.
     */
    static boolean startsWith(byte[] bytes, byte[] prefix) {
        int len = prefix.length;
        if (bytes.length < len) {
            return false;
        }

        for (int i = 0; i < len; i++) {
            if (bytes[i] != prefix[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares from the last byte backwards, so i equal to 1 is the final byte of both arrays.
     */
    static boolean endsWith(byte[] bytes, byte[] suffix) {
        int len = suffix.length;
        if (bytes.length < len) {
            return false;
        }

        for (int i = 1; i <= len; i++) {
            if (bytes[bytes.length - i] != suffix[suffix.length - i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * len is an absolute end index, not a count from offset. Each start position is tested on its
     * first byte before the remaining pattern bytes are compared, and the earliest full match is
     * returned.
     */
    static int indexOf(byte[] bytes, byte[] pattern, int offset, int len) {
        // One past the last start index where pattern still fits. For example, len 10 with a 3-byte
        // pattern gives starts 0 to 7 and a value of 8. An empty pattern returns -1.
        final int limit = len - pattern.length + 1;
        if (pattern.length == 0 || limit < 0) {
            return -1;
        }

        byte first = pattern[0];

        for (int i = offset; i < limit; i++) {
            if (bytes[i] == first) {
                boolean found = true;
                for (int k = 1; k < pattern.length; k++) {
                    if (bytes[i + k] != pattern[k]) {
                        found = false;
                        break;
                    }
                }

                if (found) {
                    return i;
                }
            }
        }

        return -1;
    }

    static int indexOf(byte[] bytes, byte[] pattern) {
        return indexOf(bytes, pattern, 0, bytes.length);
    }

    /**
     * Searches only the content, never the stale bytes past length.
     */
    int indexOf(byte[] pattern, int offset) {
        return indexOf(buffer, pattern, offset, length);
    }

    int indexOf(byte[] pattern) {
        return indexOf(buffer, pattern, 0, length);
    }

    static int lastIndexOf(byte[] bytes, byte[] pattern, int fromIndex, int stopIndex) {
        // Scans backwards from the last start where pattern fits and stops above stopIndex. The
        // instance form passes length - 1 and -1 to cover all content.
        final int lastStart = fromIndex - (pattern.length - 1);
        // A pattern longer than fromIndex plus one bytes cannot fit. For example, fromIndex 4 with
        // a 6-byte pattern gives a lastStart of -1.
        if (lastStart < 0) {
            return -1;
        }

        byte first = pattern[0];
        for (int i = lastStart; i > stopIndex; i--) {
            if (bytes[i] == first) {
                boolean found = true;
                for (int k = 1; k < pattern.length; k++) {
                    if (bytes[i + k] != pattern[k]) {
                        found = false;
                        break;
                    }
                }

                if (found) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the start of the last occurrence within the content, or -1.
     */
    int lastIndexOf(byte[] pattern) {
        return lastIndexOf(buffer, pattern, length - 1, -1);
    }

    /**
     * The index is checked only against the array size and not against length, so reads past the
     * content return stale bytes.
     */
    byte byteAt(int index) {
        return buffer[index];
    }

    byte[] toByteArray() {
        byte[] resultBytes = new byte[length];
        System.arraycopy(buffer, 0, resultBytes, 0, length);
        return resultBytes;
    }

    /**
     * end is exclusive. For example, start 2 and end 5 return a new 3-byte array.
     */
    byte[] subBytes(int start, int end) {
        byte[] resultBytes = new byte[end - start];
        System.arraycopy(buffer, start, resultBytes, 0, end - start);
        return resultBytes;
    }

    byte[] tailBytes(int start) {
        return subBytes(start, length);
    }

    int length() {
        return length;
    }

    /**
     * Returns the internal array itself, which may be longer than length(), so writes through it
     * change this buffer.
     */
    byte[] getBuffer() {
        return buffer;
    }

    /**
     * A null on either side, or arrays of different lengths, give false.
     */
    static boolean contentEquals(byte[] bytes1, byte[] bytes2) {
        if (bytes1 != null && bytes2 != null && bytes1.length == bytes2.length) {
            for (int i = 0; i < bytes1.length; i++) {
                if (bytes1[i] != bytes2[i]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    // The names DigestAuthenticator uses for setString, appendString, appendBytes, appendLong and
    // toByteArray.
    ByteBuffer setText(String str) {
        return setString(str);
    }

    ByteBuffer append(String str) {
        return appendString(str);
    }

    ByteBuffer append(byte[] newBytes) {
        return appendBytes(newBytes);
    }

    ByteBuffer appendNumber(long value) {
        return appendLong(value);
    }

    byte[] toBytes() {
        return toByteArray();
    }

    @Override
    public String toString() {
        // Only the content range is rendered, through ByteUtils.toDisplayString.
        return ByteUtils.toDisplayString(buffer, 0, length);
    }

    /**
     * end is exclusive, so the range is passed to ByteUtils as a byte count of end minus start.
     */
    public String decodeRange(int start, int end) {
        return ByteUtils.decodeString(buffer, start, end - start, charset);
    }

    public String decode() throws BufferException {
        return ByteUtils.decodeString(buffer, 0, length, charset);
    }
}
