/*
 * Encodes its ExtensionItem stages as one SEQUENCE (tag 48) and stops with error 222 on any other
 * stage type.
 */
package LorbeRo;

class ExtensionsElement extends FilterChain2 
{
	public ExtensionsElement() {
		tag = 48;
	}

	@Override
	public void encodeTo(DerCodec encoder) throws XmlSecurityException {
		DerCodec tempCodec = new DerCodec();
		for (int i=0; i < stages.size(); i++) {
			if (!(stages.get(i) instanceof ExtensionItem))
				throw new XmlSecurityException(222, "Type validation error in Extensions.");
			((ExtensionItem) stages.get(i)).encodeTo(tempCodec);
		}
		// The tag is written after the items, around the bytes already gathered in tempCodec.
		tempCodec.writeTag(tag);
		encoder.writeBytes(tempCodec.toByteArray());
	}

	@Override
	protected CodecBase2 createStage() {
		return new ExtensionItem();
	}
}
