/*
 * Tracks the display state of one resource entry: its message, display name, size, content type,
 * flags and a status text that starts as "Available.". Equality and hash code both depend only on
 * the owner entry, so a status compares equal to another status with the same owner, or to that
 * owner entry itself. Only setMessage reports changes, passing this object to the optional
 * listener.
 */
package LorbeRo;

public class ItemStatus extends ItemBase {
    String message;
    ResourceEntry owner;
    String path;
    String displayName;
    int size;
    String contentType;
    int flags;
    String statusText;
    StatusListener listener;
    
    public ItemStatus(final StatusListener listener) {
        this.message = "";
        this.owner = null;
        this.displayName = "";
        this.path = "";
        this.size = 0;
        this.contentType = "";
        this.flags = 0;
        this.statusText = "Available.";
        this.listener = listener;
    }
    
    public ItemStatus() {
        // Without a listener, message changes notify no one.
        this(null);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o instanceof ItemStatus) {
            // Two statuses are equal when their owners are equal; the owner must be set before
            // this is called.
            return this.owner.equals(((ItemStatus)o).owner);
        }
        if (o instanceof ResourceEntry) {
            // Lets a status match its own ResourceEntry directly, for example when searching a
            // collection of statuses with an entry.
            return this.owner.equals(o);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Uses the owner only, matching equals; a null owner hashes to 0.
        return java.util.Objects.hashCode(this.owner);
    }
    
    public String getMessage() {
        return this.message;
    }
    
    public String getPath() {
        // Reads the path from the owner entry, not from the path field.
        return this.owner.path;
    }
    
    public String getDisplayName() {
        return this.displayName;
    }
    
    public String getOwner() {
        // Returns the path field, not the owner entry.
        return this.path;
    }
    
    public int getSize() {
        return this.size;
    }
    
    public void setMessage(final String message) {
        this.message = message;
        if (this.listener != null) {
            // The listener is called after the field is updated, so it sees the new message.
            this.listener.statusChanged(this);
        }
    }
    
    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
