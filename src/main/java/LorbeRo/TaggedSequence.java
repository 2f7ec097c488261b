/*
 * Encodes and decodes a SEQUENCE (tag 48) of an integer, a string and a context-tagged element,
 * always in that order.
 */
package LorbeRo;

/**
 * A SEQUENCE of three components that are encoded and decoded in order.
 */
class TaggedSequence extends TaggedBase 
{
	IntegerElement firstComponent = new IntegerElement();
	StringElement secondComponent = new StringElement();
	ContextElement thirdComponent;

	public TaggedSequence() {
		tag = 48;
		thirdComponent = new ContextElement();
		// The no-argument form tags the third component 128 and the TagSpec form 160, so the two
		// constructors give different encodings.
		thirdComponent.setTagNumber(128);
	}
	
	public TaggedSequence(TagSpec tagSpec) {
		tag = 48;
		thirdComponent = new ContextElement(tagSpec);
		thirdComponent.setTagNumber(160);
	}
	
	@Override
	public void encodeTo(TlvWriter encoder) throws ServerException {
		TlvWriter tempCodec = new TlvWriter();
		firstComponent.encodeTo(tempCodec);
		secondComponent.encodeTo(tempCodec);
		thirdComponent.encodeTo(tempCodec);
		tempCodec.writeTag(tag);
		encoder.writeBytes(tempCodec.toByteArray());
	}
	
	@Override
	protected int decodeComponents(byte[] source, int index) 
	{
		// Each decode starts at the index the previous one returned; a failing component returns
		// its index and skips the rest, so decodeEnd runs only once all three have decoded.
		index = firstComponent.decodeFrom(source, index);
		if (!firstComponent.decoded)
			return index;
		index = secondComponent.decodeFrom(source, index);
		if (!secondComponent.decoded) 
			return index;
		index = thirdComponent.decodeFrom(source, index);
		if (!thirdComponent.decoded) 
			return index;
		return decodeEnd(source, index);
	}
}
