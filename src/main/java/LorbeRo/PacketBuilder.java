package LorbeRo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds the payload of one MySQL protocol packet: little-endian integers, length-encoded
 * integers and strings, NUL-terminated strings.
 */
class PacketBuilder {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	PacketBuilder int1(int v) {
		out.write(v);
		return this;
	}

	PacketBuilder int2(int v) {
		return int1(v).int1(v >> 8);
	}

	PacketBuilder int4(long v) {
		return int2((int) v).int2((int) (v >> 16));
	}

	PacketBuilder lenenc(long v) {
		if (v < 251)
			return int1((int) v);
		if (v < 0x10000)
			return int1(0xfc).int2((int) v);
		if (v < 0x1000000)
			return int1(0xfd).int2((int) v).int1((int) (v >> 16));
		return int1(0xfe).int4(v).int4(v >> 32);
	}

	PacketBuilder bytes(byte[] b) {
		out.write(b, 0, b.length);
		return this;
	}

	/** A length-encoded string; null is written as 0xfb (SQL NULL in a row). */
	PacketBuilder lenencString(String s) {
		if (s == null)
			return int1(0xfb);
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		return lenenc(b.length).bytes(b);
	}

	PacketBuilder nulString(String s) {
		return bytes(s.getBytes(StandardCharsets.UTF_8)).int1(0);
	}

	public byte[] toBytes() {
		return out.toByteArray();
	}
}
