/*
 * Checks three small classes on their own: ByteArrayMemoryAccess used as a
 * most-significant-byte-first ByteOrderCodec, ColumnArray's index bounds, and RangeNode binding
 * the End children of the node an XmlNavigator has selected.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Job L7: the last small files (byte order, column bounds, range ends) at work. */
class SmallPartsTest {

    @Test
    void byteArrayMemoryAccessWritesAndReadsMostSignificantByteFirst() {
        ByteOrderCodec codec = new ByteArrayMemoryAccess();
        byte[] buf = new byte[5];
        // Writes the low three bytes of 0x01020304 into positions 1 to 3 and drops 0x01; positions
        // 0 and 4 stay zero.
        codec.copyToArray(0x01020304L, buf, 1, 3);
        assertArrayEquals(new byte[] { 0, 2, 3, 4, 0 }, buf);
        assertEquals(0x020304L, codec.readLong(buf, 1, 3));
        // Bytes read as unsigned: 0xFF 0xFE is 65534, not a negative number.
        assertEquals(0xFFFEL, codec.readLong(new byte[] { (byte) 0xFF, (byte) 0xFE }, 0, 2));
    }

    @Test
    void columnArrayRejectsIndexesOutsideItsEntries() throws Exception {
        ColumnEntry first = new ColumnEntry();
        ColumnArray columns = new ColumnArray(new ColumnEntry[] { first, new ColumnEntry() });
        assertSame(first, columns.get(0));
        for (int index : new int[] { -1, 2 }) {
            IndexException e = assertThrows(IndexException.class, () -> columns.get(index));
            // Both -1 and one past the last entry, 2, are refused with code 3.
            assertEquals(3, e.code);
            assertEquals("The index '" + index + "' is out of range.", e.getMessage());
        }
    }

    @Test
    void rangeNodeBindsBothEndsAndFindsThemByPath() {
        XmlNavigator xml = new XmlNavigator();
        xml.loadText("<Range><End>1</End><End>9</End></Range>");
        xml.select("/Range");
        // Building the node leaves the navigator still positioned at /Range.
        RangeNode range = new RangeNode("urn:range", xml);
        assertEquals("/Range", xml.getPath());
        assertEquals("urn:range", range.getOwner());
        EndElement start = range.findChild("/Range/End[1]");
        // Lookup ignores case: /range/end[2] finds the second End, and the name comes back in the
        // document's case.
        EndElement end = range.findChild("/range/end[2]");
        assertEquals("/Range/End[1]", start.getName());
        assertEquals("/Range/End[2]", end.getName());
        // A third End doesn't exist, so the lookup gives null rather than throwing.
        assertNull(range.findChild("/Range/End[3]"));

        // A range with one end cannot bind its second.
        xml.loadText("<Range><End>1</End></Range>");
        xml.select("/Range");
        // With only one End, the constructor itself throws code 305.
        ServerException e = assertThrows(ServerException.class, () -> new RangeNode("urn:range", xml));
        assertEquals(305, e.code);
    }
}
