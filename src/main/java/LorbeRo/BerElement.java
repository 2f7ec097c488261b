package LorbeRo;

import java.util.Arrays;

/**
 * One BER/DER element: tag, length and content. It can be decoded piece by piece as bytes arrive:
 * parse (also read, decode, decodeFrom) returns the position reached, and complete stays false
 * until the whole element was there. A plain element keeps its content bytes in value; a subclass
 * decodes its children in one of the content hooks (decode, decodeContent, decodeFrom, readBody,
 * decodeComponents, process) and ends with endContent. Tag 0 takes any tag when decoding.
 */
class BerElement {
    static final int DECODE_ERROR = 221;

    int tag;
    byte[] value = new byte[0];
    boolean constructed, indefiniteLength, topLevel;
    boolean headerRead, complete, decoded, parsed, present;
    /** length: this element's content length; headerLength, contentLength: of the last header read. */
    int length, headerLength, contentLength;
    int contentStart = -1;

    void setTag(int tag) {
        this.tag = tag;
    }

    void setTagNumber(int tag) {
        this.tag = tag;
    }

    void setPresent(boolean present) {
        this.present = present;
    }

    boolean isPresent() {
        return present;
    }

    void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    /** Runs when a stage of a chain is complete; a plain element has nothing left to do. */
    void finish() {
    }

    // Encoding: every name writes tag, length and value unless a subclass overrides it.

    void encode(DerWriter writer) {
        DerWriter tmp = new DerWriter();
        tmp.write(value);
        tmp.wrap(tag);
        writer.write(tmp.toByteArray());
    }

    void encodeTo(DerWriter writer) {
        encode(writer);
    }

    void writeTo(DerWriter writer) {
        encode(writer);
    }

    void write(ByteWriter writer) {
        encode(writer);
    }

    void write(EncodeBuffer writer) {
        encode((DerWriter) writer);
    }

    void encode(EncodeBuffer writer) {
        encode((DerWriter) writer);
    }

    void encode(AsnOutput writer) {
        encode((DerWriter) writer);
    }

    void encodeTo(DerCodec writer) {
        encode((DerWriter) writer);
    }

    void encodeTo(TlvWriter writer) {
        encode((DerWriter) writer);
    }

    void write(EncodeNode node) {
        node.add(tag, value, 0, value.length);
    }

    // Decoding.

    int parse(byte[] data, int pos) {
        if (complete)
            return pos;
        if (!headerRead) {
            pos = readHeader(data, pos);
            if (!headerRead)
                return pos;
        }
        return decode(data, pos);
    }

    int read(byte[] data, int pos) {
        return parse(data, pos);
    }

    // Each hook, called before the header was read, acts as parse; otherwise it hands on to the next.

    protected int decode(byte[] data, int pos) {
        return headerRead && !complete ? decodeContent(data, pos) : parse(data, pos);
    }

    protected int decodeContent(byte[] data, int pos) {
        return headerRead && !complete ? decodeFrom(data, pos) : parse(data, pos);
    }

    protected int decodeFrom(byte[] data, int pos) {
        return headerRead && !complete ? readBody(data, pos) : parse(data, pos);
    }

    protected int readBody(byte[] data, int pos) {
        return headerRead && !complete ? decodeComponents(data, pos) : parse(data, pos);
    }

    protected int decodeComponents(byte[] data, int pos) {
        return headerRead && !complete ? process(data, pos) : parse(data, pos);
    }

    /** Takes the content into value once all of it is there. */
    protected int process(byte[] data, int pos) {
        if (indefiniteLength)
            throw new BufferException(DECODE_ERROR, "Indefinite length is not supported for this element.");
        if (pos + length > data.length)
            return pos;
        value = Arrays.copyOfRange(data, pos, pos + length);
        return endContent(data, pos + length);
    }

    /**
     * Reads a tag and length at pos and returns where the content starts; headerRead stays false
     * while the header is not all there. After this element's own header, a call reads the header
     * of an inner segment, or sets complete when the content ends at pos.
     */
    int readHeader(byte[] data, int pos) {
        if (contentStart >= 0 && (indefiniteLength
                ? pos + 1 < data.length && data[pos] == 0 && data[pos + 1] == 0
                : pos >= contentStart + length)) {
            complete = true;
            return pos;
        }
        headerRead = false;
        if (pos + 2 > data.length)
            return pos;
        int t = data[pos] & 0xff, len = data[pos + 1] & 0xff, h = 2;
        if (len == 0x80) {
            len = -1;
        } else if (len > 0x80) {
            h += len & 0x7f;
            if (h > 6)
                throw new BufferException(DECODE_ERROR, "Length field too long.");
            if (pos + h > data.length)
                return pos;
            len = 0;
            for (int i = pos + 2; i < pos + h; i++)
                len = (len << 8) | (data[i] & 0xff);
            if (len < 0)
                throw new BufferException(DECODE_ERROR, "Length field too long.");
        }
        headerLength = h;
        contentLength = len;
        constructed = (t & 0x20) != 0;
        if (contentStart < 0) {
            // The constructed bit may differ: BER allows both forms for strings.
            if (tag != 0 && (t | 0x20) != (tag | 0x20))
                throw new BufferException(DECODE_ERROR, "Unexpected tag " + t + ", expected " + tag + ".");
            if (tag == 0)
                tag = t;
            indefiniteLength = len < 0;
            length = Math.max(len, 0);
            contentStart = pos + h;
        }
        headerRead = true;
        return pos + h;
    }

    /** Checks that the content ends at pos (or reads the end-of-contents bytes) and sets complete. */
    int endContent(byte[] data, int pos) {
        if (indefiniteLength) {
            if (pos + 2 > data.length)
                return pos;
            if (data[pos] != 0 || data[pos + 1] != 0)
                throw new BufferException(DECODE_ERROR, "End-of-contents expected.");
            pos += 2;
            length = pos - contentStart;
        } else if (pos != contentStart + length) {
            throw new BufferException(DECODE_ERROR, "Content length does not match its elements.");
        }
        complete = decoded = parsed = present = true;
        return pos;
    }

    int finishDecode(byte[] data, int pos) {
        return endContent(data, pos);
    }

    int endDecode(byte[] data, int pos) {
        return endContent(data, pos);
    }

    int decodeTail(byte[] data, int pos) {
        return endContent(data, pos);
    }

    int finishBody(byte[] data, int pos) {
        return endContent(data, pos);
    }

    int decodeEnd(byte[] data, int pos) {
        return endContent(data, pos);
    }

    int readTrailer(byte[] data, int pos) {
        return endContent(data, pos);
    }

    int peekTag(byte[] data, int pos) {
        return data[pos] & 0xff;
    }

    int readTag(byte[] data, int pos) {
        return peekTag(data, pos);
    }

    int byteAt(byte[] data, int pos) {
        return data[pos] & 0xff;
    }

    // The same element in a tree of EncodeNode.

    void readHeader(EncodeNode node) {
        if (tag != 0 && (node.getTag() | 0x20) != (tag | 0x20))
            throw new HeapException(DECODE_ERROR, "Unexpected tag " + node.getTag() + ", expected " + tag + ".");
        if (tag == 0)
            tag = node.getTag();
    }

    void read(EncodeNode node) {
        EncodeNode child = node.nextChild();
        readHeader(child);
        value = Arrays.copyOfRange(child.getData(), child.getOffset(), child.getOffset() + child.getLength());
        complete = decoded = parsed = present = true;
    }
}
