/*
 * Decodes and encodes DER samples written in hex through several element classes and checks the
 * offsets `parse` returns, the decoded payloads and the re-encoded bytes. The cases cover
 * definite- and indefinite-length constructed payloads, streaming into an `Asn1Value` sink versus
 * keeping the payload, resuming parsing after truncated input, optional elements found by their
 * tags, SET OF ending by length or by end marker, and a three-field tree codec round trip. Each
 * `parse` returns the offset after what it consumed, which is fed back as the start for a resumed
 * call.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** How the DER elements decode and encode: segments, partial input, optional parts, chains. */
class Asn1CodecRulesTest {
    /**
     * Spaces are removed, so samples can be written grouped by element.
     */
    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    static final String ALGORITHM = "300b 06092a864886f70d010701"; // id-data, no parameters

    /**
     * Gathers the bytes an `Asn1Sequence` built with a sink hands over, letting tests see what was
     * streamed and when.
     */
    static class Sink implements Asn1Value {
        ByteArrayOutputStream got = new ByteArrayOutputStream();

        public void write(byte[] data, int offset, int length) {
            got.write(data, offset, length);
        }
    }

    @Test
    void constructedPayloadIsJoinedFromItsSegments() {
        // Definite length: the last segment ends exactly where the input ends.
        byte[] der = hex("301b 020100" + ALGORITHM + "a009 0403aabbcc 0402ddee");
        Sink sink = new Sink();
        Asn1Sequence streamed = new Asn1Sequence(sink);
        // With a sink the payload segments go to `write` in order; `parse` still returns the end
        // offset of the whole input.
        assertEquals(der.length, streamed.parse(der, 0));
        assertTrue(streamed.decoded);
        assertArrayEquals(hex("aabbccddee"), sink.got.toByteArray());

        // Built without a sink, the sequence joins the segments into `value.value`.
        Asn1Sequence kept = new Asn1Sequence();
        assertEquals(der.length, kept.parse(der, 0));
        assertArrayEquals(hex("aabbccddee"), kept.value.value);
        assertEquals("1.2.840.113549.1.7.1", kept.algorithm.oid.value);

        // Indefinite length ends with two zero bytes.
        der = hex("301b 020100" + ALGORITHM + "a080 0402aabb 0401cc 0000");
        kept = new Asn1Sequence();
        assertEquals(der.length, kept.parse(der, 0));
        assertArrayEquals(hex("aabbcc"), kept.value.value);
    }

    @Test
    void partialInputIsResumedWhereItStopped() {
        byte[] der = hex("3017 020100" + ALGORITHM + "8005aabbccddee");
        Sink sink = new Sink();
        Asn1Sequence seq = new Asn1Sequence(sink);
        // This input carries the payload as a primitive element with tag 0x80, so the value field
        // is told to expect that tag.
        seq.value.setTag(0x80);
        // Two payload bytes are cut off; the streamed sequence passes on the three present bytes
        // and reports not decoded, and `pos` marks where to resume.
        int pos = seq.parse(Arrays.copyOf(der, der.length - 2), 0);
        assertFalse(seq.decoded);
        assertArrayEquals(hex("aabbcc"), sink.got.toByteArray());
        // Resuming from `pos` on the full array delivers only the remaining two bytes, so the sink
        // holds all five in order.
        assertEquals(der.length, seq.parse(der, pos));
        assertTrue(seq.decoded);
        assertArrayEquals(hex("aabbccddee"), sink.got.toByteArray());

        // Without a sink, the payload waits until all of it is there.
        Asn1Sequence kept = new Asn1Sequence();
        pos = kept.parse(Arrays.copyOf(der, der.length - 2), 0);
        // The value element is 7 bytes, 2 of header and 5 of payload, so it starts at der.length -
        // 7; the kept sequence reads the header and stops at der.length - 5 to wait for the whole
        // payload.
        assertEquals(der.length - 5, pos);
        assertEquals(der.length, kept.parse(der, pos));
        assertArrayEquals(hex("aabbccddee"), kept.value.value);
    }

    @Test
    void optionalElementsAreFoundByTheirTagsAndWrittenBack() {
        // RSAPrivateKey with otherPrimeInfos: an untagged SEQUENCE after the nine numbers.
        byte[] der = hex("3020 020101 020102 020103 020104 020105 020106 020107 020108 020109 3003020107");
        FilterChain key = new FilterChain();
        // The trailing SEQUENCE after the nine integers is recognized as the optional part and
        // written back byte for byte.
        assertEquals(der.length, key.parse(der, 0));
        assertTrue(key.otherPrimeInfos.isPresent());
        ByteWriter w = new ByteWriter();
        key.write(w);
        assertArrayEquals(der, w.toByteArray());

        // The two placeholders take the optional tagged elements: the first row fills both, the
        // second leaves both out.
        String body = "020101 020102 020103 %s 020105 020106 %s";
        for (String[] opt : new String[][] { { "a003020104", "a103020107" }, { "", "" } }) {
            byte[] content = hex(String.format(body, opt[0], opt[1]));
            der = new byte[content.length + 2];
            der[0] = 0x30;
            // A one-byte length suffices, since the filled-in content is 25 bytes, under 128.
            der[1] = (byte) content.length;
            System.arraycopy(content, 0, der, 2, content.length);
            ExplicitlyTaggedSequence cert = new ExplicitlyTaggedSequence();
            assertEquals(der.length, cert.parse(der, 0));
            assertEquals(!opt[0].isEmpty(), cert.issuer.isPresent());
            assertEquals(!opt[1].isEmpty(), cert.subject_public_key.isPresent());
            DerWriter out = new DerWriter();
            // Absent optional elements must not be encoded, or the output would differ from the
            // input without them.
            cert.encode(out);
            assertArrayEquals(der, out.toByteArray());
        }
    }

    @Test
    void setOfStopsAtItsLengthOrAtTheEndMarker() {
        byte[] der = hex("3108 0402aabb 0402ccdd");
        SetOfAttributeValues set = new SetOfAttributeValues();
        assertEquals(der.length, set.parse(der, 0));
        assertEquals(2, set.stageCount());
        assertArrayEquals(hex("ccdd"), set.getStage(1).value);
        AsnOutput out = new AsnOutput();
        set.encode(out);
        assertArrayEquals(der, out.toByteArray());

        der = hex("3180 0402aabb 0402ccdd 0000 05");
        set = new SetOfAttributeValues();
        // Parsing stops right after the end marker, leaving the trailing byte unconsumed, hence
        // der.length - 1.
        assertEquals(der.length - 1, set.parse(der, 0));
        assertEquals(2, set.stageCount());
    }

    @Test
    void treeCodecWritesAndReadsItsThreeFields() {
        CompositeCodec c = new CompositeCodec();
        c.block1.tag = 2;
        c.block1.value = hex("01");
        c.block2.tag = 4;
        // 200 bytes is over 127, so this field needs a multi-byte length.
        c.block2.value = new byte[200];
        c.block3.tag = 5;
        EncodeNode root = new EncodeNode();
        c.write(root);
        CompositeCodec back = new CompositeCodec();
        back.read(root);
        assertEquals(4, back.block2.tag);
        assertArrayEquals(new byte[200], back.block2.value);
        // The third field was given a tag but no value and reads back as an empty array.
        assertEquals(0, back.block3.value.length);

        EncodeNode wrong = new EncodeNode();
        // The same content under a different outer tag, 0x31, makes `read` throw `HeapException`
        // with code 221.
        wrong.add(0x31, root.getData(), 2, root.getLength() - 2);
        assertEquals(221, assertThrows(HeapException.class, () -> new CompositeCodec().read(wrong)).getCode());
    }
}
