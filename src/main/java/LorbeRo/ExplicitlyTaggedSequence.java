/*
 * Encodes and decodes a SEQUENCE of fixed fields with two optional context-tagged fields, [0]
 * after the signature and [1] after the subject. Encoding writes each child into a temporary
 * writer and wraps it in the outer tag. Decoding parses the children in the same order and checks
 * the next tag to decide whether each optional field is present. The presence flags and the two
 * "tested" flags are state kept between calls.
 */
package LorbeRo;

class ExplicitlyTaggedSequence
  extends Asn1Element
{
  SequenceField sequence = new SequenceField();
  SerialNumberField serial_num = new SerialNumberField();
  SignatureField signature = new SignatureField();
  IssuerField issuer = new IssuerField();
  ValidityField validity = new ValidityField();
  SubjectField subject = new SubjectField();
  SubjectPublicKeyField subject_public_key = new SubjectPublicKeyField();

  private boolean issuer_tag_tested = false;
  private boolean subject_public_key_tag_tested = false;

  public ExplicitlyTaggedSequence()
  {
    // 48 is the universal SEQUENCE tag, and 160 and 161 are the context-specific constructed tags
    // [0] and [1] that mark the optional fields.
    this.tag = 48;
    this.issuer.setPresent(false);
    this.subject_public_key.setPresent(false);
    this.issuer.tag = 160;
    this.subject_public_key.tag = 161;
  }

  @Override
  public void encode(DerWriter eb) throws BufferException
  {
    // The children go into a temporary writer first so their total length is known when wrap adds
    // the outer tag.
    DerWriter tmp = new DerWriter();

    this.sequence.encode(tmp);
    this.serial_num.encode(tmp);
    this.signature.encode(tmp);
    if (this.issuer.isPresent())
    {
      this.issuer.setTag(160);
      this.issuer.encode(tmp);
    }
    this.validity.encode(tmp);
    this.subject.encode(tmp);
    if (this.subject_public_key.isPresent())
    {
      this.subject_public_key.setTag(161);
      this.subject_public_key.encode(tmp);
    }

    tmp.wrap(this.tag);
    eb.write(tmp.toByteArray());
  }

  @Override
  protected int decode(byte[] data, int pos)
  {
    pos = this.sequence.parse(data, pos);
    // When a required field does not parse, decoding stops and returns the position reached so
    // far, leaving the later fields unparsed.
    if (!this.sequence.parsed) return pos;

    pos = this.serial_num.parse(data, pos);
    if (!this.serial_num.parsed) return pos;

    pos = this.signature.parse(data, pos);
    if (!this.signature.parsed) return pos;

    // The [0] check runs once per instance, so a later decode call reuses the earlier verdict; at
    // the end of the data it returns before deciding.
    if (!this.issuer_tag_tested)
    {
      if (pos >= data.length)
      {
        return pos;
      }
      detectIssuerTag(data, pos);
    }
    if (this.issuer.isPresent())
    {
      pos = this.issuer.parse(data, pos);
    }

    pos = this.validity.parse(data, pos);
    if (!this.validity.parsed) return pos;

    pos = this.subject.parse(data, pos);
    if (!this.subject.parsed) return pos;

    // The [1] field is looked for only while bytes remain; otherwise it keeps its current
    // presence, which the constructor sets to false.
    if (pos < data.length)
    {
      if (!this.subject_public_key_tag_tested)
      {
        detectSubjectPublicKeyTag(data, pos);
      }
      if (this.subject_public_key.isPresent())
      {
        pos = this.subject_public_key.parse(data, pos);
      }
    }
    return finishDecode(data, pos);
  }

  // Marks the optional [0] element as present when the next tag matches it.
  protected void detectIssuerTag(byte[] data, int pos)
  {
    int actualTag = readTag(data, pos);
    if (actualTag == 160)
      this.issuer.setPresent(true);
    else
      this.issuer.setPresent(false);
    this.issuer_tag_tested = true;
  }

  // Marks the optional [1] element as present when the next tag matches it.
  protected void detectSubjectPublicKeyTag(byte[] data, int pos)
  {
    int actualTag = readTag(data, pos);
    if (actualTag == 161)
      this.subject_public_key.setPresent(true);
    else
      this.subject_public_key.setPresent(false);
    this.subject_public_key_tag_tested = true;
  }
}
