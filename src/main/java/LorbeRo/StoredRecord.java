package LorbeRo;

/**
 * A record at a byte offset in a RecordStore, or standalone when store is null.
 */
class StoredRecord {
    protected RecordStore store;
    protected int offset;

    StoredRecord(RecordStore s, int index) {
        store = s;
        offset = index;
    }

    StoredRecord() {
    }
}
