/*
 * DER SET OF container with tag 49. Decoding creates an AttributeValue stage for each element, and
 * encoding concatenates each stage's encoding and wraps the result in the tag.
 */
package LorbeRo;

class SetOfAttributeValues extends FilterChain2 {
    public SetOfAttributeValues() {
        super();
        tag = 49;
    }

    @Override
    protected CodecBase2 createStage() {
        return new AttributeValue();
    }

    @Override
    public void encode(AsnOutput writer) throws Asn1Exception {
        AsnOutput tmpWriter = new AsnOutput();

        for (int i = 0; i < stages.size(); i++) {
            // Any stage that is not an AttributeValue fails encoding with code 222 before anything
            // is written to writer.
            if (!(stages.get(i) instanceof AttributeValue)) {
                throw new Asn1Exception(222,
                                "Type validation error in SetOfAttributeValues.");
            }

            ((AttributeValue)stages.get(i)).encode(tmpWriter);
        }

        tmpWriter.wrap(tag);
        writer.write(tmpWriter.toByteArray());
    }
}
