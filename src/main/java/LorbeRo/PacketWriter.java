/*
 * Declares writers for the fields of an outgoing packet, each method emitting one kind of value.
 * The static helper encodes a session handle directly into a PacketBuilder.
 */
package LorbeRo;

public abstract interface PacketWriter
{
	public abstract void writeHandshake(String version, String serverVersion, String h1, String h2);

	public abstract void writeParam(String name, String value);

	public abstract void writeIntString(int id, String str);

	public abstract void writeStringIntString(String s1, int id, String str);

	public abstract void writeIntTag(int id, String tag);

	public abstract void writeKeyValue(String name, String value);

	public abstract void writeBoolArray(String name, boolean[] bits);

	public abstract void writeRecord(String dialect, String s1, String s2, String dsn, String uid, boolean autoCommit);

	public abstract void writeNamedIntString(String name, int index, String value);

	public abstract void writeCode(int status);

	public abstract void writeBlob(int id, long pos, int count, byte[] buf);

	public abstract void writeFlag(int flag);

	public abstract void writeCodeString(int status, String info);

	/** A handle: the session id, flags, the version of the statement it names and a position. */
	static void writeHandle(PacketBuilder packet, int session, short flags, short version, long position) {
		// The fields are chained in a fixed order. The 64-bit position is passed twice, first
		// whole and then shifted right by 32, so the last field receives its upper 32 bits.
		packet.int4(session).int2(flags).int2(version).int4(position).int4(position >>> 32);
	}
}
