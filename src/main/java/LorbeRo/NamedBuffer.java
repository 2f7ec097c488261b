/*
 * Holds a name, a type and text stored in a ByteBuffer with the UTF8 charset. The text can be read
 * back whole, decoded, or as byte ranges.
 */
package LorbeRo;

public class NamedBuffer extends BaseCookie {

    // Members.
    private String name;
    private ByteBuffer buffer = new ByteBuffer();
    private String type;

    // Constructors.
    public NamedBuffer() {
        this("", "", "");
    }

    public NamedBuffer(String name, String text) {
        this(name, text, "");
    }

    public NamedBuffer(String name, String text, String type) {
        this.name = name;
        // The charset is set before the text, so setString stores the text in that encoding.
        buffer.setCharset("UTF8");
        buffer.setString(text);
        this.type = type;
    }

    // Accessor methods.
    public String getName() {
        return name;
    }

    public String getText() {
        return buffer.decode();
    }

    public byte[] getBytes(int offset, int length) {
        // The length is turned into an end position: offset 2 and length 3 pass an end of 5 to
        // subBytes.
        return buffer.subBytes(offset, offset + length);
    }

    public int getLength() {
        return buffer.length();
    }

    public String getType() {
        return type;
    }

    public void setName(String s) {
        name = s;
    }

    public void setText(String s) {
        buffer.setString(s);
    }

    public void setType(String s) {
        type = s;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Made public. The copy gets a buffer of its own, so setText on it leaves this one alone.
        NamedBuffer copy = (NamedBuffer) super.clone();
        // The charset is set again on the new buffer so that getText on the copy decodes as it
        // does on the original.
        copy.buffer = new ByteBuffer(buffer.toByteArray()).setCharset("UTF8");
        return copy;
    }
}
