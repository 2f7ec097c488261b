/*
 * Encodes a tag-48 collection of SafeBag stages. encodeTo encodes each stage in list order into a
 * nested writer, writes the tag once all contents are in place, and then copies the bytes to the
 * output. A stage that is not a SafeBag throws BufferException 222, and createStage supplies
 * SafeBag as the type for new stages.
 */
package LorbeRo;

class SafeContents
  extends StageChain
{

  public SafeContents()
  {
    this.tag = 48;
  }

  @Override
  public void encodeTo(DerWriter output)
    throws BufferException
  {
    DerWriter sequence = new DerWriter();
    
    for (int i = 0; i < this.stages.size(); i++)
      if (this.stages.get(i) instanceof SafeBag)
        ((SafeBag) this.stages.get(i)).encodeTo(sequence);
      else
        throw new BufferException(222, "Type validation error in SafeContents.");

    sequence.writeTag(this.tag);

    output.write(sequence.toBytes());
  }

  @Override
  protected Asn1Element createStage()
  {
    return new SafeBag();
  }
}
