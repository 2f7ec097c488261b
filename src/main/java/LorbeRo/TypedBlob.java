/*
 * Holds an integer type and a byte payload. The reading constructor and toBytes both use the
 * layout type, length, bytes. A null payload is written with length zero.
 */
package LorbeRo;

class TypedBlob
{
	public int type = 0;
	public byte[] data = SshRequestBase.EMPTY_BYTES;

	TypedBlob(ByteReader reader)
	{
		type = reader.readInt();
		data = reader.readBytes(reader.readInt());
	}

	public TypedBlob()
	{
		type = 0;
	}

	public TypedBlob(int t, byte[] d)
	{
		type = t;
		data = d;
	}

	public byte[] toBytes()
	{
		ByteWriter mem = new ByteWriter();
		mem.writeInt(type);
		int n = data == null ? 0 : data.length;
		mem.writeInt(n);
		if (n > 0)
			mem.writeBytes(data);
		return mem.toByteArray();
	}
}
