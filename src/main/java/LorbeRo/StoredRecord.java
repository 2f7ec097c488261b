package LorbeRo;

/**
 * A record at a byte offset in a RecordStore, or standalone when store is null.
 */
class StoredRecord {
    protected RecordStore store;
    protected int offset;

    StoredRecord(RecordStore store, int offset) {
        this.store = store;
        this.offset = offset;
    }

    StoredRecord() {
    }
}
