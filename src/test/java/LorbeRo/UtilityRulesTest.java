/*
 * Checks the rules and failure paths of the helpers: LruCache eviction and its missing-key error,
 * ConvertingList write-through and read-only refusal, the SSH hex and TypedBlob wire formats,
 * RecordWriter's offsets, CallbackAdapter2's forwarding, and ItemStatus equality. The view helper
 * backs a ConvertingList of strings with a list of integers, so each change made through the view
 * can be checked in the backing list.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.junit.jupiter.api.Test;

/** Rules and error paths of the small utilities. */
class UtilityRulesTest {
    /** Converts between the view's strings and the backing list's integers. */
    static ConvertingList<String, Integer> view(List<Integer> backing, boolean readOnly) {
        // The anonymous subclass supplies both conversions, so the view shows strings while writes
        // land in backing as integers.
        return new ConvertingList<String, Integer>(backing, readOnly) {
            @Override
            protected String convertToOut(Integer in) {
                return String.valueOf(in);
            }

            @Override
            protected Integer convertToIn(String out) {
                return Integer.valueOf(out);
            }
        };
    }

    @Test
    void lruCacheRefreshesShrinksAndEvicts() throws Exception {
        LruCache<String, Integer> cache = new LruCache<>(3);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3);
        cache.put("a", 10); // existing key: moved to the front, nothing evicted
        assertTrue(cache.containsKey("b"));
        cache.setCapacity(2); // drops the least recently used: b
        assertFalse(cache.containsKey("b"));
        // Reading a makes it the most recently used, which leaves c to be evicted next.
        assertEquals(10, cache.get("a"));
        cache.put("d", 4); // full: evicts c, the least recently used
        assertFalse(cache.containsKey("c"));
        // A missing key throws ConnectionException instead of returning null.
        assertEquals("Invalid key.", assertThrows(ConnectionException.class, () -> cache.get("b")).getMessage());
    }

    @Test
    void convertingListViewsWriteThroughAndHonourReadOnly() {
        List<Integer> backing = new ArrayList<>(List.of(1, 2, 3, 2));
        ConvertingList<String, Integer> list = view(backing, false);
        // "2" is converted before the lookup; the first 2 is at index 1, the last at 3.
        assertEquals(1, list.indexOf("2"));
        assertEquals(3, list.lastIndexOf("2"));
        // The sublist covers backing indexes 1 and 2, so set(0) writes 20 into backing[1] and
        // remove(1) takes out backing[2], the 3, leaving [1, 20, 2].
        List<String> sub = list.subList(1, 3);
        sub.set(0, "20");
        assertEquals("3", sub.remove(1));
        ListIterator<String> it = list.listIterator(1);
        assertEquals("20", it.next());
        // The iterator started before index 1; set replaces the 20 just returned with 21, and add
        // inserts 5 after it, giving [1, 21, 5, 2].
        it.set("21");
        it.add("5");
        assertEquals(List.of(1, 21, 5, 2), backing);

        // The read-only view refuses each change tried here, also through its iterator and its
        // sublist, and the backing list stays as it was.
        ConvertingList<String, Integer> ro = view(backing, true);
        assertThrows(UnsupportedOperationException.class, () -> ro.add("9"));
        assertThrows(UnsupportedOperationException.class, () -> ro.set(0, "9"));
        assertThrows(UnsupportedOperationException.class, () -> ro.remove(0));
        assertThrows(UnsupportedOperationException.class, () -> ro.listIterator().add("9"));
        assertThrows(UnsupportedOperationException.class, () -> ro.subList(0, 1).add(0, "9"));
        assertEquals(List.of(1, 21, 5, 2), backing);
    }

    @Test
    void sshFieldsRoundTrip() {
        // Hex comes out in upper case; stringToBytes also takes lower case.
        assertEquals("00FF10", SshRequestFormats.bytesToString(new byte[] { 0, -1, 16 }));
        assertArrayEquals(new byte[] { 0, -1, 16 }, SshRequestFormats.stringToBytes("00ff10"));

        byte[] wire = new TypedBlob(7, new byte[] { 1, 2 }).toBytes();
        // The type and the data length each go out as a 4-byte big-endian int, followed by the
        // data itself.
        assertArrayEquals(new byte[] { 0, 0, 0, 7, 0, 0, 0, 2, 1, 2 }, wire);
        // Reading the wire bytes back gives the same type and data.
        TypedBlob back = new TypedBlob(new ByteReader(wire));
        assertEquals(7, back.type);
        assertArrayEquals(new byte[] { 1, 2 }, back.data);
        // Null data is written as length 0 with no data bytes.
        assertArrayEquals(new byte[] { 0, 0, 0, 3, 0, 0, 0, 0 }, new TypedBlob(3, null).toBytes());
    }

    @Test
    void recordWriterEmitsAtRunningOffset() throws Exception {
        StringBuilder calls = new StringBuilder();
        RecordSchema schema = new RecordSchema();
        // The visitor records each emit and finish call as text, so their order and arguments can
        // be compared.
        ScriptVisitor visitor = new ScriptVisitor() {
            @Override
            void emit(Destination dt, RecordBuffer buffer, short code, int offset) {
                calls.append("emit ").append(code).append('@').append(offset).append(';');
            }

            @Override
            void finish(Destination dt, RecordSchema s, RecordBuffer buffer, boolean last) {
                calls.append("finish ").append(s == schema).append(' ').append(last).append(';');
            }
        };
        // The writer starts at offset 5.
        RecordWriter writer = new RecordWriter(visitor, schema, 5);
        writer.writeRecord(new Destination());
        // Advancing by 12 moves the next emit to offset 17.
        writer.advance(12);
        writer.writeRecord(new Destination());
        // flushRecord finishes with the writer's own schema and last set to true.
        writer.flushRecord(new Destination());
        assertEquals("emit 193@5;emit 193@17;finish true true;", calls.toString());

        RecordCursor loose = new RecordCursor(); // no store: the pointer lives in the cursor
        loose.setPointer(42);
        assertEquals(42, loose.getPointer());
        assertEquals(-12, loose.advance(-1));
    }

    @Test
    void callbackAdapterForwardsOnlyToResultListeners() {
        StringBuilder got = new StringBuilder();
        ResultListener listener = new ResultListener() {
            public void onResult(String prefix, byte[] data, String column, String constraint, String methodId, boolean[] step) {
                got.append('[').append(prefix).append("]result ").append(column).append(';');
            }

            public void onMessage(String prefix, String text) {
                got.append('[').append(prefix).append("]message ").append(text).append(';');
            }
        };
        // The listener receives an empty prefix.
        new CallbackAdapter2(listener, null).onResult(new byte[0], "col", null, null, null);
        // A warning reaches the listener as onMessage.
        new CallbackAdapter2(listener, null).onWarning("careful");
        // A target that is not a ResultListener gets nothing, so "dropped" never shows.
        new CallbackAdapter2(new Object(), null).onWarning("dropped");
        assertEquals("[]result col;[]message careful;", got.toString());
    }

    @Test
    void itemStatusesWithOneOwnerAreOneKey() {
        ResourceEntry owner = new ResourceEntry();
        ItemStatus a = new ItemStatus(), b = new ItemStatus();
        a.owner = owner;
        b.owner = owner;
        java.util.Set<ItemStatus> set = new java.util.HashSet<>(List.of(a));
        // Two distinct ItemStatus objects with the same owner are found as one key, so equals and
        // hashCode go by the owner.
        assertTrue(set.contains(b));
    }
}
