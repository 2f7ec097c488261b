/*
 * Holds a named binary payload; the constructor keeps the given name and array as passed, while
 * setContent stores whatever CodecBase.copy returns for the new bytes.
 */
package LorbeRo;

public class BinaryAttachment extends AttachmentBase {
    private String name;
    private byte[] content;
    
    public BinaryAttachment(final String name, final byte[] content) {
        // These empty placeholders are overwritten at once by the arguments, so a null argument
        // still ends up stored.
        this.name = "";
        this.content = new byte[0];
        this.name = name;
        this.content = content;
    }
    
    public String getName() {
        return this.name;
    }
    
    public byte[] getContent() {
        return this.content;
    }
    
    public void setContent(final byte[] content) {
        this.content = CodecBase.copy(content);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
