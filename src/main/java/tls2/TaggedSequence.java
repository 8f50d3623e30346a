/*
 * Encodes a DER collection under tag 0x31 whose elements must all be ParamsElement, writing each
 * into a temporary writer that then takes the tag.
 */
package tls2;

///encodes its elements under tag 0x31
public class TaggedSequence extends DerCollection {

  ///initializes a new TaggedSequence
  public TaggedSequence() {
    tag = 0x31;
  }


  @Override
  public AlgorithmParams newElement() {
    return new ParamsElement();
  }


  @Override
  public void encodeTo(DerWriter dw) {
    DerWriter writer = new DerWriter();
    for (int i = 0; i < elements.size(); i++) {
      // Any other element type aborts the encoding with an exception.
      if (!(elements.get(i) instanceof ParamsElement))
        throw new CryptoException(222, StringTable.lookup(692, 37, 6));
      ((ParamsElement) elements.get(i)).encodeTo(writer);
    }
    writer.tag = tag;
    dw.writeRaw(writer.toBytes());
  }
}
