/*
 * Encodes and decodes a DER SEQUENCE (tag 0x30) made of three children in fixed order: an integer
 * version, an algorithm element and a payload. encode writes the children into a scratch writer,
 * wraps them under the sequence tag and copies the bytes out. decode parses the children in the
 * same order.
 */
package LorbeRo;

class Asn1Sequence extends Asn1Element
{
  Asn1Integer version;
  DerbyDialectSupport  algorithm;
  Asn1Payload  value;

  public Asn1Sequence()
  {
    version = new Asn1Integer();
    algorithm = new DerbyDialectSupport();

    tag = 0x30;
    value = new Asn1Payload();
    value.setTag(0x80);
  }

  public Asn1Sequence(Asn1Value content)
  {
    version = new Asn1Integer();
    algorithm = new DerbyDialectSupport();

    tag = 0x30;
    value = new Asn1Payload(content);
    // A payload built from content gets tag 0xa0, while the empty constructor uses 0x80.
    value.setTag(0xa0);
  }

  @Override
  public void encode(DerWriter dw) throws BufferException
  {
    DerWriter dw2 = new DerWriter();
    version.encode(dw2);
    algorithm.encode(dw2);
    value.encode(dw2);

    // The children are encoded first so that wrap can prefix the tag and the length of the whole
    // body.
    dw2.wrap(tag);
    dw.write(dw2.toByteArray());
  }

  @Override
  protected int decode(byte[] bytes, int position)
  {
    // Parsing stops at the first child that fails to decode and returns its position, so
    // finishDecode only runs after all three succeed.
    position = version.parse(bytes, position);
    if (!version.decoded)
      return position;

    position = algorithm.parse(bytes, position);
    if (!algorithm.decoded)
      return position;

    position = value.parse(bytes, position);
    if (!value.decoded)
      return position;

    return finishDecode(bytes, position);
  }
}
