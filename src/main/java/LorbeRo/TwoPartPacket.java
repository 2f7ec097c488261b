/*
 * Encodes and decodes a constructed element holding a version integer followed by a message.
 * writeTo encodes both parts into a separate buffer and wraps it with the tag. readBody stops
 * early and returns its position as soon as either part is incomplete.
 */
package LorbeRo;

class TwoPartPacket extends Asn1Element
{
	IntegerElement version = new IntegerElement();
	MessageElement msg = new MessageElement();

	public TwoPartPacket()
	{
		tag = 48;
	}

	@Override
	public void writeTo(DerWriter writer)
			throws BufferException
	{
		DerWriter body = new DerWriter();
		version.writeTo(body);
		msg.writeTo(body);
		body.wrap(this.tag);
		writer.write(body.toByteArray());
	}

	@Override
	protected int readBody(byte[] data, int pos)
	{
		pos = version.decode(data, pos);
		if (!version.complete)
			return pos;
		pos = msg.decode(data, pos);
		if (!msg.complete)
			return pos;
		return finishBody(data, pos);
	}
}
