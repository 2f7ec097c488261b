/*
 * Encodes and decodes a DER SEQUENCE (tag 0x30) of two stages in fixed order. encode writes the
 * primary then the secondary stage into a fresh writer and wraps the result. decodeContent reads
 * them in the same order and returns early when a stage fails.
 */
package LorbeRo;

class PipelinedCodec extends Asn1Element {

    PrimaryElement primaryStage;
    SecondaryElement secondaryStage;

    public PipelinedCodec() {

        this.primaryStage = new PrimaryElement();
        this.secondaryStage = new SecondaryElement();
        this.tag = 0x30;
    }

    @Override
    public void encode(DerWriter writer) throws BufferException {

        DerWriter inner = new DerWriter();
        this.primaryStage.encode(inner);
        this.secondaryStage.encode(inner);

        inner.wrap(this.tag);
        writer.write(inner.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] buf, int offset) {

        int pos = this.primaryStage.decode(buf, offset);
        if (!this.primaryStage.decoded) {
            return pos;
        }

        pos = this.secondaryStage.decode(buf, pos);
        if (!this.secondaryStage.decoded) {
            return pos;
        }

        return finishDecode(buf, pos);
    }
}
