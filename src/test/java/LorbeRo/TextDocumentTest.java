/*
 * Exercises the text and document helpers: MimeCodec for RFC 2047 encoded-word headers, body
 * charsets and SMTP dot stuffing; ByteBuffer's appends, searches and charset decoding; PathNode
 * trees queried with an XPath-like selectNode; CriteriaMatcher's name and position checks; Alarm
 * turning a VALARM XML element into iCalendar text; and TextCodecBase's "name=value" settings and
 * pending errors. Each test builds its own objects, except the static
 * TextCodecBase.usePlatformSecurityApi, which is saved and put back.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class TextDocumentTest {
	/**
	 * Long enough that at width 76 the header needs more than one encoded word, which forces
	 * folding.
	 */
	static final String GREETING = "Grüße aus Köln, München und Düsseldorf an alle Empfänger dieser Nachricht über Umlaute";

	/** Job test: a long non-ASCII header is folded into encoded words and decodes back. */
	@Test
	void mimeHeaderEncodesFoldsAndDecodes() {
		MimeCodec m = new MimeCodec(false);
		// The second argument is the maximum line length.
		String enc = m.encode(GREETING, 76);
		assertTrue(enc.startsWith("=?UTF-8?B?"), enc);
		// Lines are split on CRLF, the fold separator.
		for (String line : enc.split("\r\n"))
			assertTrue(line.length() <= 76, line);
		// Each continuation line starts with CRLF, a space and a fresh encoded word.
		assertTrue(enc.contains("\r\n =?UTF-8?B?"), enc);
		assertEquals(GREETING, m.decodeHeader(enc));
		// Pure ASCII text is not encoded; the prefix is kept in front as is.
		assertEquals("Subject: plain words", m.encode("Subject: ", "plain words", 76));
		// A character outside the BMP is never split between two encoded words.
		String smiles = "x" + "\uD83D\uDE00".repeat(20);
		assertEquals(smiles, m.decodeHeader(m.encode(smiles, 76)));
	}

	@Test
	void mimeDecodeHeaderRules() {
		MimeCodec m = new MimeCodec(false);
		// In Q words "_" is a space but an encoded "=5F" stays an underscore.
		assertEquals("a b_c", m.decodeHeader("=?UTF-8?Q?a_b=5Fc?="));
		// The "q" is matched without regard to case, and the plain "x " before the word is kept.
		assertEquals("x Grüße", m.decodeHeader("x =?ISO-8859-1?q?Gr=FC=DFe?="));
		// Blanks between adjacent encoded words are dropped; a word in an unknown charset adds nothing.
		assertEquals("ab", m.decodeHeader("=?UTF-8?B?YQ==?= =?X-NONE?B?YQ==?= =?UTF-8?B?Yg==?="));
		// A word without its closing "?=" is left as text.
		assertEquals("=?x?b?=", m.decodeHeader("=?x?b?="));
		// Text with escape sequences but no encoded words is decoded as well; the ISO-8859-1 round
		// trip leaves only one-byte chars in the input.
		assertEquals("日本", m.decodeHeader(new String("\033$BF|K\\\033(B".getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1)));
	}

	@Test
	void mimeEncodeEndsOnBadCharsetAndShortLines() {
		MimeCodec m = new MimeCodec(false);
		// Width 20 leaves little room once "=?UTF-8?B?" and "?=" are counted; the preemptive
		// timeout turns an encoder that never ends into a failure instead of a hang.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			String enc = m.encode("Grüße aus Köln", 20);
			assertEquals("Grüße aus Köln", m.decodeHeader(enc));
			// With an unknown charset, encode throws IllegalArgumentException rather than looping.
			m.setEncodingCharset("X-NONE");
			assertThrows(IllegalArgumentException.class, () -> m.encode("", "Köln", 76));
		});
		m.setEncodingCharset("ISO-8859-1");
		// The word names the charset now set, and the bytes are encoded in it.
		assertEquals("=?ISO-8859-1?B?S/Zsbg==?=", m.encode("", "Köln", 76));
	}

	@Test
	void mimeCharsetsAndDotStuffing() throws Exception {
		MimeCodec m = new MimeCodec(false);
		// The charset parameter is found whatever its case, and its quotes and the parameter after
		// it are dropped.
		m.setCharsetFromContentType("text/plain; Charset=\"ISO-8859-1\"; format=flowed");
		assertEquals("ISO-8859-1", m.getCharset());
		// decode reads the bytes in that charset, so 0xF6 becomes ö.
		assertEquals("Köln", m.decode(new byte[] { 'K', (byte) 0xf6, 'l', 'n' }));
		m.parseCharset("utf-8/ISO-8859-1");
		assertEquals("utf-8/ISO-8859-1", m.getCombinedCharset());
		// With the combined "utf-8/ISO-8859-1" setting, encode writes ISO-8859-1 here: one byte
		// for ö.
		assertArrayEquals(new byte[] { 'K', (byte) 0xf6 }, m.encode("Kö"));
		m.setMode(1);
		// Mode 1 replaces the combined charset with ISO-2022-JP.
		assertEquals("ISO-2022-JP", m.getCombinedCharset());

		// A dot at the start of the buffer and after each LF is doubled; the line "c" has no dot
		// and stays.
		assertEquals("..a\n..b\nc", new String(MimeCodec.dotStuff(new ByteBuffer(".a\n.b\nc".getBytes())).toByteArray()));
		// A buffer that starts with LF still gets the dot after it doubled.
		assertEquals("\n..x", new String(MimeCodec.dotStuff(new ByteBuffer("\n.x".getBytes())).toByteArray()));
	}

	@Test
	void byteBufferRules() {
		ByteBuffer b = new ByteBuffer();
		// Offset 2 and length 3 of "abcdef" give "cde".
		b.appendBytes("abcdef".getBytes(), 2, 3);
		assertEquals("cde", b.toString());
		b.appendInt(0x01020304).appendLong(5L);
		// Both numbers are written big-endian, so the 15 bytes are "cde", 01 02 03 04, seven zeros
		// and 5; tailBytes(3) returns everything from index 3 on.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 5 }, b.tailBytes(3));
		// truncate(3) leaves "cde", appending gives "cdecde", and deleteRange(1, 3) removes
		// indexes 1 and 2 ("de"), leaving "ccde".
		b.truncate(3).appendString("cde").deleteRange(1, 3);
		assertEquals("ccde", b.decode());
		assertEquals(2, b.indexOf("de".getBytes()));
		assertEquals(1, b.lastIndexOf("c".getBytes()));
		// The search starts at index 2, past both 'c's, so nothing is found.
		assertEquals(-1, b.indexOf("c".getBytes(), 2));
		b.setCharset("X-NONE");
		// decode uses the charset set on the buffer; an unknown one raises BufferException.
		assertThrows(BufferException.class, b::decode);
		assertTrue(ByteBuffer.endsWith("abc".getBytes(), "bc".getBytes()));
		// Two null arrays do not count as equal.
		assertFalse(ByteBuffer.contentEquals(null, null));
	}

	/**
	 * Builds a node named "prefix:local", or just local when the prefix is empty, with the given
	 * attributes and no children, and links it under parent so selectNode can reach it.
	 */
	static PathNode node(PathNode parent, String prefix, String local, String ns, NodeAttribute... attrs) {
		String name = prefix.isEmpty() ? local : prefix + ":" + local;
		PathNode n = new PathNode(parent, prefix, name, local, ns, new Vector(Arrays.asList(attrs)), new Vector(), 0, 1);
		if (parent != null)
			parent.appendChild(n);
		return n;
	}

	@Test
	void pathNodeSelectsSteps() {
		PathNode root = node(null, "", "doc", "");
		// The alias maps prefix x to urn:a on the root, which lets "x:item" below resolve.
		root.aliases.add(new NamespaceAlias("x", "urn:a"));
		PathNode c1 = node(root, "x", "item", "urn:a", new NodeAttribute("", "id", "1"));
		PathNode c2 = node(root, "", "other", "");
		PathNode c3 = node(root, "x", "item", "urn:a", new NodeAttribute("", "id", "5"));
		PathNode c4 = node(root, "x", "item", "urn:a", new NodeAttribute("p", "id", "7"));
		// Positions count only siblings that match the step's name: c2 is skipped, so the second
		// x:item is c3.
		assertSame(c3, root.selectNode("x:item[2]"));
		// There are three x:items, so last() is 3 and last()-1 picks the second, c3.
		assertSame(c3, root.selectNode("x:item[last()-1]"));
		// The attribute prefix is part of the match: only c4 has p:id, so @q:id finds nothing.
		assertSame(c4, root.selectNode("x:item[@p:id='7']"));
		assertNull(root.selectNode("x:item[@q:id='7']"));
		// A leading "/" steps from the root, and ".." goes back up to the parent.
		assertSame(c2, root.selectNode("/other"));
		assertSame(root, root.selectNode("other/.."));
		// "*" matches any name, so position 1 is the first child, c1.
		assertSame(c1, root.selectNode("*[1]"));
		// No node uses prefix y.
		assertNull(root.selectNode("y:item"));
		// The path lists names only, with no position, although c4 is the third x:item.
		assertEquals("/doc/x:item", c4.getPath());
		PathNode c5 = node(root, "", "e", "", new NodeAttribute("", "k", ""));
		// An empty attribute value can be matched with ''.
		assertSame(c5, root.selectNode("e[@k='']"));
	}

	@Test
	void pathNodeInsertMoveAndClone() throws Exception {
		PathNode root = node(null, "", "doc", "");
		PathNode a = node(root, "", "a", ""), b = node(root, "", "b", ""), c = node(root, "", "c", "");
		PathNode x = new PathNode();
		x.setName("x");
		root.insertChildAt(x, 0);
		assertEquals(Arrays.asList(a, x, b, c), root.getChildren());
		// With four children last() is 4, so last()-2 is position 2, which holds x.
		assertSame(x, root.selectNode("*[last()-2]"));
		root.removeChild(x);
		assertEquals(Arrays.asList(a, b, c), root.getChildren());
		assertEquals(3, root.getChildCount());

		root.moveChildAt(a, 1);
		assertEquals(Arrays.asList(b, c, a), root.getChildren());
		assertEquals(3, root.getChildCount());
		root.moveChildAt(a, 5); // past the end: a goes first
		assertEquals(Arrays.asList(a, b, c), root.getChildren());
		// Three children make last()-3 position 0, which selects nothing.
		assertNull(root.selectNode("*[last()-3]"));

		b.setText("text");
		// The clone has its own name and text, so changing it leaves b as it was.
		PathNode copy = (PathNode) b.clone();
		copy.setName("renamed");
		copy.setText("changed");
		assertEquals("b", b.getName());
		assertEquals("text", b.getText());
	}

	@Test
	void criteriaMatcherRules() {
		PathNode a = node(null, "ns", "item", ""), b = node(null, "", "other", "");
		CriteriaMatcher m = new CriteriaMatcher();
		m.setCurrent(a);
		// A name matches the local name or the full prefixed name, but not a part of one, as "tem"
		// shows.
		assertTrue(m.matches(a, new MatchCriteria("item", 0, null)));
		assertTrue(m.matches(a, new MatchCriteria("ns:item", 0, null)));
		assertFalse(m.matches(a, new MatchCriteria("tem", 0, null)));
		// b is not the current node, so it fails even with no name and position 0.
		assertFalse(m.matches(b, new MatchCriteria(null, 0, null)));
		m.setCurrent(b);
		// setCurrent has been called for a and then b, so position 2 holds, and the predicate on
		// the name passes too.
		assertTrue(m.matches(b, new MatchCriteria(null, 2, n -> n.getName().startsWith("o"))));
		// Position 1 no longer fits once two nodes have been made current.
		assertFalse(m.matches(b, new MatchCriteria(null, 1, null)));
		// A predicate returning false fails the match on its own.
		assertFalse(m.matches(b, new MatchCriteria(null, 0, n -> false)));
		m.reset();
		// After reset nothing recorded earlier counts, so even b fails.
		assertFalse(m.matches(b, new MatchCriteria(null, 0, null)));
		// With a prefix the position counts the nodes with that name.
		m.setCurrent(a);
		assertTrue(m.matches(a, new MatchCriteria("item", 1, null)));
		m.setCurrent(b);
		m.setCurrent(a);
		// a has now been current twice under the name item, so its position is 2; b in between
		// does not count toward it.
		assertTrue(m.matches(a, new MatchCriteria("item", 2, null)));
		assertFalse(m.matches(a, new MatchCriteria("item", 3, null)));
	}

	@Test
	void alarmParsesAndBuildsValarm() {
		XmlNavigator xml = new XmlNavigator();
		xml.loadText("<VCALENDAR><VALARM><ACTION>AUDIO</ACTION><TRIGGER>-PT15M</TRIGGER><DURATION>PT5M</DURATION>"
				+ "<REPEAT>2</REPEAT><ATTACH FMTTYPE=\"audio/basic\">ftp://example.com/ring.wav</ATTACH></VALARM></VCALENDAR>");
		Alarm alarm = new Alarm();
		// The path names the VALARM element whose children become the alarm's fields.
		alarm.parseFrom(xml, "/VCALENDAR/VALARM");
		// AUDIO maps to action 1.
		assertEquals(1, alarm.getAction());
		// The component lists TRIGGER, DURATION, REPEAT, ACTION and ATTACH in that order with CRLF
		// after each line, and ATTACH keeps FMTTYPE as a parameter.
		assertEquals("BEGIN:VALARM\r\nTRIGGER:-PT15M\r\nDURATION:PT5M\r\nREPEAT:2\r\nACTION:AUDIO\r\n"
				+ "ATTACH;FMTTYPE=audio/basic:ftp://example.com/ring.wav\r\nEND:VALARM\r\n", alarm.buildComponent());
		// copyOf gives an alarm that areEqual counts as equal.
		assertTrue(Alarm.areEqual(alarm, Alarm.copyOf(alarm)));

		alarm.setRepeat(0);
		// With a duration set, a repeat of 0 makes buildComponent throw code 703.
		assertEquals(703, assertThrows(ServerException.class, alarm::buildComponent).getCode());
		alarm.setTrigger("");
		// The empty trigger is reported as 702 even though the repeat is still 0, so the trigger
		// is checked first.
		assertEquals(702, assertThrows(ServerException.class, alarm::buildComponent).getCode());
		// Action 4 is refused as soon as it is set, with code 222.
		assertEquals(222, assertThrows(ServerException.class, () -> alarm.setAction(4)).getCode());
		// An alarm with nothing set builds to an empty string.
		assertEquals("", new Alarm().buildComponent());
	}

	@Test
	void textCodecBaseConfigAndErrors() {
		TextCodecBase t = new TextCodecBase(new Object());
		// "name=value" sets and returns ""; a bare name returns the current value.
		assertEquals("", t.setConfigProperty("charset=UTF-16"));
		// charset and Encoding read the same setting.
		assertEquals("UTF-16", t.setConfigProperty("Encoding"));
		// usePlatformSecurityApi is static and shared by every instance, so it is saved here and
		// put back after.
		boolean saved = TextCodecBase.usePlatformSecurityApi;
		t.setConfigProperty("UseManagedSecurityAPI=true");
		// Setting UseManagedSecurityAPI to true makes UsePlatformSecurityAPI read "false".
		assertEquals("false", t.setConfigProperty("UsePlatformSecurityAPI"));
		TextCodecBase.usePlatformSecurityApi = saved;
		t.setConfigProperty("charsetmode=1");
		assertEquals("1", t.setConfigProperty("charsetmode"));
		// An unknown name gives code 202, as does a null argument to the constructor.
		assertEquals(202, assertThrows(CompressionException.class, () -> t.setConfigProperty("bogus=1")).getCode());
		assertEquals(202, assertThrows(CompressionException.class, () -> new TextCodecBase(null)).getCode());

		t.setError(new IllegalStateException("first"));
		// A second error does not replace the one already pending.
		t.setError(new CompressionException(5, "second"));
		// The pending IllegalStateException comes back as a CompressionException with its message
		// and is then cleared, so the next call throws nothing.
		CompressionException e = assertThrows(CompressionException.class, t::throwPending);
		assertEquals("first", e.getMessage());
		assertDoesNotThrow(t::throwPending);

		// A sign and digits are read up to the first other character; "x" has no digits and gives
		// 0.
		assertEquals(-12, t.parseLeadingInt("-12ab"));
		assertEquals(7, t.parseLeadingInt("+7"));
		assertEquals(0, t.parseLeadingInt("x"));
	}
}
