package LorbeRo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Writes DER: the children are written first, then wrap (also writeTag, wrapInTag, setTag) puts a
 * tag and the length in front of everything written so far. Made over bytes, it reads elements
 * one after another instead; getTag gives the tag of the last one read.
 */
class DerWriter {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean indefiniteLength;
    private byte[] data;
    int pos, end, tag;

    DerWriter() {
    }

    DerWriter(byte[] data) {
        this.data = data;
        end = data.length;
    }

    void setIndefiniteLength(boolean indefiniteLength) {
        this.indefiniteLength = indefiniteLength;
    }

    void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    void append(byte[] bytes) {
        write(bytes);
    }

    void writeBytes(byte[] bytes) {
        write(bytes);
    }

    void wrap(int tag) {
        byte[] content = out.toByteArray();
        out.reset();
        out.write(tag);
        int n = content.length;
        if (indefiniteLength) {
            out.write(0x80);
            write(content);
            out.write(0);
            out.write(0);
            return;
        }
        if (n < 0x80) {
            out.write(n);
        } else {
            int k = n > 0xffffff ? 4 : n > 0xffff ? 3 : n > 0xff ? 2 : 1;
            out.write(0x80 | k);
            for (int i = k - 1; i >= 0; i--)
                out.write(n >>> (8 * i));
        }
        write(content);
    }

    void writeTag(int tag) {
        wrap(tag);
    }

    void wrapInTag(int tag) {
        wrap(tag);
    }

    void setTag(int tag) {
        wrap(tag);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }

    byte[] toBytes() {
        return toByteArray();
    }

    // Reading.

    private int readHeader() {
        if (pos + 2 > end)
            throw new BufferException(BerElement.DECODE_ERROR, "Unexpected end of ASN.1 data.");
        tag = data[pos] & 0xff;
        int len = data[pos + 1] & 0xff, start = pos + 2;
        if (len == 0x80)
            throw new BufferException(BerElement.DECODE_ERROR, "Indefinite length is not supported here.");
        if (len > 0x80) {
            start += len & 0x7f;
            if (start > end || start - pos > 6)
                throw new BufferException(BerElement.DECODE_ERROR, "Bad ASN.1 length.");
            len = 0;
            for (int i = pos + 2; i < start; i++)
                len = (len << 8) | (data[i] & 0xff);
        }
        if (len < 0 || len > end - start)
            throw new BufferException(BerElement.DECODE_ERROR, "Bad ASN.1 length.");
        pos = start;
        return len;
    }

    /** Reads the next element and returns its content. */
    byte[] readBytes() {
        int len = readHeader();
        pos += len;
        return Arrays.copyOfRange(data, pos - len, pos);
    }

    byte[] readNext() {
        return readBytes();
    }

    byte[] readInteger() {
        return readBytes();
    }

    void skip() {
        readBytes();
    }

    /** Steps over the next element, as skip does. */
    void enterOctetString() {
        skip();
    }

    /** Reads the header of the next element and goes on inside its content. */
    void readSequence() {
        int len = readHeader();
        end = pos + len;
    }

    void enterSequence() {
        readSequence();
    }

    boolean hasMore() {
        return pos < end;
    }

    int getTag() {
        return tag;
    }
}
