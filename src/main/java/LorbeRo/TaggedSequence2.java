/*
 * Encodes and decodes a SEQUENCE (tag 48) of algorithm, nonce and message elements in that fixed
 * order. Decoding stops at the first element that fails to parse and returns the position reached.
 */
package LorbeRo;

class TaggedSequence2
  extends CodecBase2
{
  AlgorithmElement alg = new AlgorithmElement();
  NonceElement nonce = new NonceElement();
  MessageElement msg;

  public TaggedSequence2()
  {
    this.tag = 48;
    this.msg = new MessageElement();
    // The message is tagged 128 (context [0], primitive) here but 160 (context [0], constructed)
    // when built from MessageData.
    this.msg.setTag(128);
  }

  public TaggedSequence2(MessageData msg) {
    this.tag = 48;
    this.msg = new MessageElement(msg);
    this.msg.setTag(160);
  }

  @Override
  public void encode(EncodeBuffer eb) throws CompressionException
  {
    // The children go into a temporary buffer so wrap can prefix the outer tag and length.
    EncodeBuffer tmp = new EncodeBuffer();

    this.alg.encode(tmp);
    this.nonce.encode(tmp);
    this.msg.encode(tmp);

    tmp.wrap(this.tag);
    eb.write(tmp.toByteArray());
  }

  @Override
  protected int decode(byte[] data, int pos)
  {
    pos = this.alg.parse(data, pos);
    if (!this.alg.parsed) return pos;

    pos = this.nonce.parse(data, pos);
    if (!this.nonce.parsed) return pos;

    pos = this.msg.parse(data, pos);
    if (!this.msg.parsed) return pos;

    return finishDecode(data, pos);
  }
}
