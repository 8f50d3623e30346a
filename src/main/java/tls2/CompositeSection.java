/*
 * Encodes and decodes a DER-style structure tagged 48 that holds three fields: an integer, public
 * key info and a byte field. Pre-encoded bytes, when set, are written as they are instead of the
 * fields. Decoding reads the fields in order and stops at the first one that is absent.
 */
package tls2;

public class CompositeSection extends AlgorithmParams {
   public IntField certificateTag;
   public PublicKeyInfo subrecordInfo;
   public ByteField extensionField;
   public byte[] tlsCertBytes;

   public CompositeSection() {
      this.certificateTag = new IntField();
      this.subrecordInfo = new PublicKeyInfo();
      this.extensionField = new ByteField();
      this.tlsCertBytes = null;
      this.tag = 48;
   }

   @Override
   public void encode(DerWriter writer) {
      // When tlsCertBytes is set, it is written unchanged and the three fields are ignored.
      if (this.tlsCertBytes != null) {
         writer.writeRaw(this.tlsCertBytes);
      } else {
         // The fields are first encoded into a nested writer, then tagged with this.tag and
         // written as one block.
         DerWriter content = new DerWriter();
         this.certificateTag.encode(content);
         this.subrecordInfo.encode(content);
         content.writeTagged(this.extensionField.value, this.extensionField.tag);
         content.tag = this.tag;
         writer.writeRaw(content.toBytes());
      }

   }

   @Override
   public int decode(byte[] data, int offset) {
      // Each step starts at the offset returned by the previous parse. At the first absent field,
      // decoding stops and returns the position reached so far, and decodeValue runs only when all
      // three fields are present.
      int next = this.certificateTag.parse(data, offset);
      if (!this.certificateTag.present) {
         return next;
      } else {
         next = this.subrecordInfo.parse(data, next);
         if (!this.subrecordInfo.present) {
            return next;
         } else {
            next = this.extensionField.parse(data, next);
            if (!this.extensionField.present) {
               return next;
            } else {
               return this.decodeValue(data, next);
            }
         }
      }
   }
}
