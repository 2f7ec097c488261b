package LorbeRo;

/**
 * DerWriter under the name its callers use.
 */
class ByteWriter extends DerWriter {
	/** Big-endian. */
	void writeInt(int v) {
		writeBytes(ByteUtils.intToBytes(v));
	}
}
