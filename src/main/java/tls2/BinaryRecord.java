package tls2;

/**
 * A record of a 3-byte content length, major and minor version bytes, a 4-byte length and the
 * content; parse reads back what serialize writes.
 */
public class BinaryRecord {
   public int length = 0;
   public int major = 0;
   public int minor = 0;
   public int signature = 0;
   public byte[] content = null;

   static {
      StringDecoder.preload(0, 24, 113);
   }

   public byte[] serialize() {
      RecordBuffer output = new RecordBuffer();
      output.writeHeader(0);
      output.writeByte((byte)this.major);
      output.writeByte((byte)this.minor);
      output.writeInt(this.length);
      if (this.content != null) {
         output.writeBytes(this.content);
      }

      // Patch the 3-byte content length at the start of the buffer.
      int contentLen = this.content != null ? this.content.length : 0;
      // The length is written last, over the first 3 bytes, once the content size is known; it is
      // zero when content is null.
      output.lengthCoder.encodeLength(contentLen, output.buffer, 0, 3);
      return output.toByteArray();
   }

   public void parse(byte[] data) {
      RecordBuffer input = new RecordBuffer(data);
      int contentLen = input.readLength(3);
      this.major = input.readUnsignedByte() & 255;
      this.minor = input.readUnsignedByte() & 255;
      this.length = input.readInt();
      this.content = input.readBytes(contentLen);
   }
}
