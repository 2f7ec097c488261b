package LorbeRo;

import java.util.Arrays;

/**
 * An element in a tree of encoded elements: a tag and content bytes. Writing, add puts a child
 * element (tag, length, content) at the end of the content; reading, nextChild returns the next
 * child of the content and endChild checks that all of it was read.
 */
class EncodeNode {
    private int tag, length, pos;
    private byte[] data = new byte[0];

    void add(int tag, byte[] bytes, int offset, int length) {
        DerWriter w = new DerWriter();
        w.write(Arrays.copyOfRange(bytes, offset, offset + length));
        w.wrap(tag);
        byte[] element = w.toByteArray();
        data = Arrays.copyOf(data, this.length + element.length);
        System.arraycopy(element, 0, data, this.length, element.length);
        this.length = data.length;
    }

    EncodeNode nextChild() {
        if (pos >= length)
            throw new HeapException(BerElement.DECODE_ERROR, "No more elements.");
        DerWriter r = new DerWriter(data);
        r.pos = pos;
        EncodeNode child = new EncodeNode();
        child.data = r.readBytes();
        child.length = child.data.length;
        child.tag = r.getTag();
        pos = r.pos;
        return child;
    }

    void endChild() {
        if (pos != length)
            throw new HeapException(BerElement.DECODE_ERROR, "Element has data left over.");
    }

    void setTag(int tag) {
        this.tag = tag;
    }

    int getTag() {
        return tag;
    }

    byte[] getData() {
        return data;
    }

    int getOffset() {
        return 0;
    }

    int getLength() {
        return length;
    }
}
