/*
 * Holds three AsnField slots under tag 48. encodeTo writes them in order into a nested writer,
 * writes the tag, and copies the bytes to the output. decodeFrom reads them in the same order,
 * threading the returned offset from one field to the next.
 */
package LorbeRo;

class SequenceOfThree
  extends Asn1Element
{
  AsnField first = new AsnField();
  AsnField second = new AsnField();
  AsnField third = new AsnField();

  public SequenceOfThree()
  {
    this.tag = 48;
  }

  @Override
  public void encodeTo(DerWriter output)
    throws BufferException
  {
    DerWriter sequence = new DerWriter();

    this.first.encodeTo(sequence);
    this.second.encodeTo(sequence);
    this.third.encodeTo(sequence);

    sequence.writeTag(this.tag);

    output.write(sequence.toBytes());
  }

  @Override
  protected int decodeFrom(byte[] der, int offset)
  {
    int cursor = this.first.decode(der, offset);
    
    // Decoding stops at the first absent field and returns the offset reached so far. decodeTail
    // runs only when all three fields are present.
    if (!this.first.present)
      return cursor;

    cursor = this.second.decode(der, cursor);
    
    if (!this.second.present)
      return cursor;
    
    cursor = this.third.decode(der, cursor);
    
    if (!this.third.present)
      return cursor;
    
    return this.decodeTail(der, cursor);
  }
}
