package LorbeRo;

/**
 * KeyBlobReader under the name its callers use.
 */
class PacketBuffer extends KeyBlobReader {
	PacketBuffer(byte[] data) {
		super(data);
	}
}
