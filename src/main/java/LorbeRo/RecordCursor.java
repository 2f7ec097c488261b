/*
 * Cursor over fixed-size entries. When no store is attached, the pointer lives in a field. When a
 * store is attached, it is read and written as a long at offset + 8.
 */
package LorbeRo;

class RecordCursor extends StoredRecord {
    private long pointer;
    private RecordCursor prev;
    private RecordCursor next;

    public RecordCursor(RecordStore store, int offset) {
        super(store, offset);
    }

    public RecordCursor() {
        super();
    }

    public long getPointer() {
        if (store == null) {
            return pointer;
        } else {
            return store.readLong(offset + 8);
        }
    }

    public void setPointer(long l) {
        if (store == null) {
            pointer = l;
        } else {
            store.writeLong(offset + 8, l);
        }
    }

    public static RecordRange toRange(RecordCursor rc) {
        return new RecordRange(rc.store, rc.offset);
    }

    public int advance(int x) {
        // Each step is 12 bytes: advance(3) from offset 0 gives 36, and the new offset is
        // returned. A negative x moves backward.
        offset += (x * 12);
        return offset;
    }
}
