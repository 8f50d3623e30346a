/*
 * Gathers the parts of a message in separate byte buffers plus a list of name, value and flag
 * entries, and turns them into text through a ParameterListWriter. toString starts from the
 * entries the subclass supplies through encodeBody. It then adds one entry for each non-empty
 * buffer in a fixed order, then the entries added by callers, and passes them all to the writer. A
 * non-empty header buffer replaces that whole process. reset empties the buffers, the entry list
 * and the feature lists.
 */
package tls2;

import java.util.Vector;

public abstract class MessageBase extends Base {
   public ByteBuffer headerBuffer;
   public ByteBuffer keywordBuffer;
   public ByteBuffer rawBuffer;
   public ByteBuffer nameBuffer;
   public ByteBuffer valueBuffer;
   public ByteBuffer titleBuffer;
   public ByteBuffer commentBuffer;
   public ByteBuffer labelBuffer;
   public ByteBuffer detailBuffer;
   public ByteBuffer recipientBuffer;
   public ByteBuffer codeBuffer;
   public Vector entries;
   public ArgList featuresSupported;
   public ArgList featuresRequired;
   public ArgList featuresOmitted;
   public Vector errorSigningCerts;
   public ByteBuffer footerBuffer;
   public ByteBuffer bodyBuffer;
   public Certificate errorLastCert;

   /**
    * Every buffer and list is created before reset runs, since reset calls clear on each of them.
    * reset is final, so a subclass override cannot run during construction.
    */
   public MessageBase() {
      this.nameBuffer = new ByteBuffer();
      this.valueBuffer = new ByteBuffer();
      this.labelBuffer = new ByteBuffer();
      this.detailBuffer = new ByteBuffer();
      this.keywordBuffer = new ByteBuffer();
      this.codeBuffer = new ByteBuffer();
      this.recipientBuffer = new ByteBuffer();
      this.titleBuffer = new ByteBuffer();
      this.commentBuffer = new ByteBuffer();
      this.footerBuffer = new ByteBuffer();
      this.bodyBuffer = new ByteBuffer();
      this.rawBuffer = new ByteBuffer();
      this.headerBuffer = new ByteBuffer();
      this.entries = new Vector();
      this.featuresRequired = new ArgList();
      this.featuresSupported = new ArgList();
      this.featuresOmitted = new ArgList();
      this.errorSigningCerts = new Vector();
      this.errorLastCert = null;
      this.reset();
   }

   public void addDetail(String detail) {
      this.detailBuffer.append(detail);
   }

   public void addCode(String code) {
      this.codeBuffer.append(code);
   }

   public void addTitle(String value) {
      this.titleBuffer.append(value);
   }

   /**
    * Adds a certificate built from the value and fixed arguments to errorSigningCerts rather than
    * to any buffer.
    */
   public void addAttributeName(String value) {
      Certificate cert = new Certificate(9, value, "", "*");
      this.errorSigningCerts.add(cert);
   }

   /**
    * Caller entries are kept apart from the generated ones, and toString appends them after every
    * buffer-based entry.
    */
   public void addParameter(String name, String value, int flags) {
      addEntry(this.entries, name, value, flags);
   }

   /**
    * Subclasses add their own entries to the fresh list that toString passes in. Those entries
    * come before everything else.
    */
   public abstract void encodeBody(Vector entries);

   public final void reset() {
      this.nameBuffer.clear();
      this.valueBuffer.clear();
      this.labelBuffer.clear();
      this.detailBuffer.clear();
      this.keywordBuffer.clear();
      this.codeBuffer.clear();
      this.recipientBuffer.clear();
      this.titleBuffer.clear();
      this.footerBuffer.clear();
      this.commentBuffer.clear();
      this.bodyBuffer.clear();
      this.rawBuffer.clear();
      this.headerBuffer.clear();
      this.entries.clear();
      this.featuresOmitted.clear();
      this.featuresRequired.clear();
      this.featuresSupported.clear();
      this.errorLastCert = null;
   }

   public void addDataValue(String data) {
      this.valueBuffer.append(data);
   }

   public void addComment(String comment) {
      this.commentBuffer.append(comment);
   }

   public void addKeyword(String keyword) {
      this.keywordBuffer.append(keyword);
   }

   public void addLabel(String label) {
      this.labelBuffer.append(label);
   }

   /**
    * With no required features, the result is true. Otherwise each required name must appear in
    * the supported items. For example, required [a, b] with supported [a] gives false at b.
    */
   public boolean hasRequiredFeatures() {
      if (this.featuresRequired.size() > 0) {
         for(int i = 0; i < this.featuresRequired.size(); ++i) {
            String name = (String)this.featuresRequired.get(i);
            if (this.featuresSupported.items.indexOf(name) < 0) {
               return false;
            }
         }
      }

      return true;
   }

   public void addFooter(String footer) {
      this.footerBuffer.append(footer);
   }

   public String getKeyword() {
      return this.keywordBuffer.contents();
   }

   /**
    * Unlike the add methods, which append, setName and the two byte setters replace the buffer's
    * contents.
    */
   public void setName(String name) {
      this.nameBuffer.set(name);
   }

   public void setBinaryHeader(byte[] data) {
      this.rawBuffer.replace(data);
   }

   public void addRecipient(String recipient) {
      this.recipientBuffer.append(recipient);
   }

   /**
    * A preset header is copied out byte for byte. Otherwise the text that toString builds is
    * converted to bytes and passed through writeRange.
    */
   public void writeTo(ByteBuffer output) {
      if (this.headerBuffer.size() > 0) {
         output.appendBytes(this.headerBuffer.contents(), this.headerBuffer.size());
      } else {
         byte[] data = StringUtil.toBytes(this.toString());
         BlockCipherOps.writeRange(data, 0, data.length, output);
      }

   }

   public void addHeader(String value) {
      this.headerBuffer.append(value);
   }

   public void setRawBody(byte[] data) {
      this.bodyBuffer.replace(data);
   }

   /**
    * Each call creates a new Entry, so adding the same name twice gives two entries rather than
    * replacing the first.
    */
   public static void addEntry(Vector entries, String name, String value, int flags) {
      Entry entry = new Entry();
      entry.name.append(name);
      entry.value.append(value);
      entry.flags = flags;
      entries.add(entry);
   }

   public final void encodeStringInto(String str, ByteBuffer output) {
      ByteBuffer tmp = new ByteBuffer();
      // The output is cleared before writing, so it ends up holding only the encoding of str.
      output.clear();
      BlockCipherOps.encodeString(str, tmp);
      BlockCipherOps.writeRange(tmp.bytes(), 0, tmp.size(), output);
   }

   @Override
   public String toString() {
      ByteBuffer output = new ByteBuffer();
      // A preset header replaces the generated parameter list.
      if (this.headerBuffer.size() > 0) {
         BlockCipherOps.writeAll(this.headerBuffer.contents(), output);
      } else {
         // A fresh list is used on each call, so calling toString again does not pile up entries
         // from earlier calls.
         Vector entries = new Vector();
         this.encodeBody(entries);
         // Fixed entries follow a set order: code, name, value, keyword, detail, label, footer,
         // title, comment, recipient, body, then raw. Value and recipient use flags 1 and the rest
         // use 2.
         if (this.codeBuffer.size() > 0) {
            addEntry(entries, ErrorStrings.get(24, 3, 115), this.codeBuffer.contents(), 2);
         }

         if (this.nameBuffer.size() > 0) {
            addEntry(entries, ErrorStrings.get(27, 3, 110), this.nameBuffer.contents(), 2);
         }

         if (this.valueBuffer.size() > 0) {
            addEntry(entries, ErrorStrings.get(30, 4, 104), this.valueBuffer.contents(), 1);
         }

         if (this.keywordBuffer.size() > 0) {
            addEntry(entries, ErrorStrings.get(34, 3, 81), this.keywordBuffer.contents(), 2);
         }

         if (this.detailBuffer.size() > 0) {
            addEntry(entries, ErrorStrings.get(37, 3, 76), this.detailBuffer.contents(), 2);
         }

         if (this.labelBuffer.size() > 0) {
            addEntry(entries, ErrorStrings.get(40, 3, 96), this.labelBuffer.contents(), 2);
         }

         if (this.footerBuffer.size() > 0) {
            addEntry(entries, ErrorStrings.get(43, 3, 60), this.footerBuffer.contents(), 2);
         }

         if (this.titleBuffer.size() > 0) {
            addEntry(entries, ErrorStrings.get(46, 3, 30), this.titleBuffer.contents(), 2);
         }

         if (this.commentBuffer.size() > 0) {
            addEntry(entries, ErrorStrings.get(49, 8, 52), this.commentBuffer.contents(), 2);
         }

         if (this.recipientBuffer.size() > 0) {
            addEntry(entries, ErrorStrings.get(57, 3, 0), this.recipientBuffer.contents(), 1);
         }

         // The body and raw bytes first go through writeRange into a new buffer, and that buffer's
         // contents become the entry value.
         if (this.bodyBuffer.size() > 0) {
            ByteBuffer encoded = new ByteBuffer();
            BlockCipherOps.writeRange(this.bodyBuffer.bytes(), 0, this.bodyBuffer.size(), encoded);
            addEntry(entries, "iv", encoded.contents(), 2);
         }

         if (this.rawBuffer.size() > 0) {
            ByteBuffer encoded = new ByteBuffer();
            BlockCipherOps.writeRange(this.rawBuffer.bytes(), 0, this.rawBuffer.size(), encoded);
            addEntry(entries, ErrorStrings.get(60, 3, 6), encoded.contents(), 2);
         }

         // Entries added through addParameter come last, after every generated entry.
         for(int i = 0; i < this.entries.size(); ++i) {
            Entry entry = (Entry)this.entries.get(i);
            addEntry(entries, entry.name.contents(), entry.value.contents(), entry.flags);
         }

         // Every entry passes through the writer in list order, between begin and finish, to build
         // the result.
         ParameterListWriter writer = new ParameterListWriter(this, this);
         // begin must run before any emit, and finish before result, for the writer to produce its
         // text.
         writer.begin();

         for(int i = 0; i < entries.size(); ++i) {
            Entry entry = (Entry)entries.get(i);
            writer.emit(entry.name.contents(), entry.value.contents(), entry.flags);
         }

         writer.finish();
         output.append(writer.result());
      }

      return output.contents();
   }
}
