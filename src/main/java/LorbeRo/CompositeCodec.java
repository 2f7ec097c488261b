/*
 * Encodes three fields as one tagged node and decodes them back in the same order. write fills a
 * fresh local node with block1, block2 and block3, sets tag 48 on it and appends its tag and byte
 * range to the parent. read takes the next child, checks its header, reads the three blocks, then
 * ends the child.
 */
package LorbeRo;

class CompositeCodec extends CodecBase
{
	LeadingField block1 = new LeadingField();
	MiddleField block2 = new MiddleField();
	TrailingField block3 = new TrailingField();
	
	public CompositeCodec()
	{
		this.tag = 48;
	}
		
	@Override
	public void write(EncodeNode buffer) throws HeapException 
	{
		EncodeNode local = new EncodeNode();
        
		block1.write(local);
		block2.write(local);
		block3.write(local);
		
		local.setTag(this.tag);
		
		// The local node's slice is copied into the parent only after all three blocks are
		// written, so the parent sees one finished child.
		buffer.add(local.getTag(),local.getData(), local.getOffset(), local.getLength());
	}

	@Override
	public void read(EncodeNode buffer) throws HeapException 
	{
		EncodeNode local = buffer.nextChild();
		
		readHeader(local);		
		block1.read(local);
		block2.read(local);
		block3.read(local);
		// Closes the child that nextChild opened, so the parent resumes after it.
		local.endChild();
	}
}
