/*
 * Encodes three sequence fields as one tagged packet and decodes them incrementally. write
 * serializes block1 to block3 into a local buffer, tags it 48 and appends its bytes. decode reads
 * the fields in the same order from an offset and reads the trailer only after all three are
 * complete.
 */
package LorbeRo;

class PacketCodec extends CodecBase2
{
	SequenceField block1 = new SequenceField();
	SequenceField block2 = new SequenceField();
	SequenceField block3 = new SequenceField();
	
	public PacketCodec()
	{
		this.tag = 48;
	}
		
	@Override
	public void write(EncodeBuffer buffer) throws CompressionException 
	{
		EncodeBuffer local = new EncodeBuffer();
		
		block1.write(local);
		block2.write(local);
		block3.write(local);
		
		local.setTag(this.tag);
		
		// The local buffer's bytes are appended only after all three fields and the tag are set.
		buffer.append(local.toBytes());
	}
	
	// Reading stops at the first field that was not read completely.
	@Override
	protected int decode(byte[] array, int offset)
	{
		offset = block1.read(array, offset);
		
		if(!block1.complete) return offset;
			
		offset = block2.read(array, offset);
		
		if(!block2.complete) return offset;
			
		offset = block3.read(array, offset);
		
		if(!block3.complete) return offset;
			
		return readTrailer(array, offset);
	}

}
