package tls2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class CodecsAndRecordsTest {
    @Test
    public void credentialsKeepTheirSettingsAndEncodeUserThenPassword() {
        Credentials credentials = new Credentials();
        credentials.setUserName("Aladdin");
        credentials.setPassword("open sesame");
        // The token is already filled in once the password has been set.
        assertEquals("QWgmTVQrizupeAZnTFYvy4DjXS==", credentials.encodedToken);
        credentials.setHost("proxy.test");
        credentials.setRealm("office");
        assertEquals("proxy.test", credentials.host);
        assertEquals("office", credentials.realm);
        // Setting the host and realm leaves the token unchanged.
        assertEquals("QWgmTVQrizupeAZnTFYvy4DjXS==", credentials.encodedToken);
        credentials.setFlags(2);
        assertEquals(1080, credentials.port);
        credentials.setFlags(1);
        // Flags 2 and 1 both leave the port at 1080.
        assertEquals(1080, credentials.port);
        credentials.setSecure(true);

        credentials.locked = true;
        // Once locked, a setter throws code 211 and leaves the value as it was.
        CryptoException e = assertThrows(CryptoException.class, () -> credentials.setHost("other"));
        assertEquals(211, e.code);
        assertEquals("proxy.test", credentials.host);
        Credentials copy = new Credentials();
        // A fresh object is not equal; it becomes equal only after every setting is copied.
        assertFalse(copy.equals(credentials));
        copy.setUserName("Aladdin");
        copy.setPassword("open sesame");
        copy.setHost("proxy.test");
        copy.setRealm("office");
        copy.setFlags(2);
        copy.setSecure(true);
        // The copy also needs kind 1 to equal the original.
        copy.kind = 1;
        assertTrue(copy.equals(credentials));
    }

    static class Message extends MessageBase {
        @Override
        public void encodeBody(Vector entries) {
            addEntry(entries, "to", "a@b.test", 1);
        }
    }

    @Test
    public void aMessageRendersItsFieldsAndParametersAsOneList() {
        Message message = new Message();
        message.setName("first");
        // The second setName replaces the first, so only "second" is rendered.
        message.setName("second");
        message.addComment("a \"quoted\" note");
        message.addFooter("end");
        message.addParameter("x", "1", 1);
        // Rendering order is body entry, name, footer, comment, then parameters. Quotes inside
        // values are escaped with backslashes.
        assertEquals("to=a@b.test; #27/3/110=\"second\"; #43/3/60=\"end\"; #49/8/52=\"a \\\"quoted\\\" note\"; x=1",
                message.toString());
        ByteBuffer out = new ByteBuffer();
        message.writeTo(out);
        // writeTo writes exactly the toString text.
        assertEquals(message.toString(), out.contents());
        message.encodeStringInto("é", out);
        // Encodes as UTF-8, so é is C3 A9, and replaces what the buffer held.
        assertArrayEquals(new byte[] {(byte) 0xC3, (byte) 0xA9}, out.bytes());

        message.featuresRequired.items.add("tls");
        // A required feature counts only once it is also supported.
        assertFalse(message.hasRequiredFeatures());
        message.featuresSupported.items.add("tls");
        assertTrue(message.hasRequiredFeatures());
        message.reset();
        // reset clears the name, comment, footer and parameters, but the body entry stays.
        assertEquals("to=a@b.test", message.toString());
    }

    @Test
    public void derSectionsAndSetsEncodeAndDecode() {
        CompositeSection section = new CompositeSection();
        section.certificateTag.value = new byte[] {2};
        section.subrecordInfo.value = new byte[] {6, 1, 42};
        section.extensionField.value = new byte[] {9, 9};
        section.extensionField.tag = 0xA3;
        DerWriter writer = new DerWriter();
        section.encode(writer);
        byte[] der = writer.toBytes();
        // An outer SEQUENCE of length 12, which is 3 + 5 + 4: INTEGER 2, a nested SEQUENCE of 5
        // bytes, then the field under tag 0xA3.
        assertArrayEquals(new byte[] {0x30, 12, 2, 1, 2, 0x30, 3, 6, 1, 42, (byte) 0xA3, 2, 9, 9}, der);

        CompositeSection read = new CompositeSection();
        read.extensionField.tag = 0xA3;
        // Decoding starts at offset 2, past the outer tag and length, and returns the end offset,
        // 14.
        assertEquals(der.length, read.decode(der, 2));
        assertTrue(read.present);
        assertArrayEquals(new byte[] {6, 1, 42}, read.subrecordInfo.value);
        CompositeSection partial = new CompositeSection();
        // Without tag 0xA3 set, the last field is not read, and decoding stops at 2 + 3 + 5 = 10.
        assertEquals(10, partial.decode(der, 2));
        assertFalse(partial.extensionField.present);

        TaggedSequence set = new TaggedSequence();
        // A SET (0x31) holding three elements: 12 content bytes plus the 2-byte header make 14.
        assertEquals(14, set.decode(new byte[] {0x31, 12, 2, 1, 2, 0x30, 3, 6, 1, 42, 4, 2, 9, 9}, 0));
        assertEquals(3, set.elements.size());
        DerWriter setWriter = new DerWriter();
        set.encodeTo(setWriter);
        // Re-encoding gives back the same bytes.
        assertArrayEquals(new byte[] {0x31, 12, 2, 1, 2, 0x30, 3, 6, 1, 42, 4, 2, 9, 9}, setWriter.toBytes());
        set.elements.add(new IntField());
        // After an empty IntField is added, encoding throws code 222.
        assertEquals(222, assertThrows(CryptoException.class, () -> set.encodeTo(new DerWriter())).code);
    }

    @Test
    public void aBinaryRecordReadsBackWhatItWrites() {
        BinaryRecord record = new BinaryRecord();
        record.major = 3;
        record.minor = 201;
        record.length = 70000;
        record.content = "payload".getBytes();
        byte[] bytes = record.serialize();
        // A 3-byte length 7 for "payload", major 3, minor 201, then 70000 as the 4 bytes 00 01 11
        // 70.
        assertArrayEquals(new byte[] {0, 0, 7, 3, (byte) 201, 0, 1, 0x11, 0x70}, Arrays.copyOf(bytes, 9));

        BinaryRecord read = new BinaryRecord();
        read.parse(bytes);
        assertEquals(3, read.major);
        assertEquals(201, read.minor);
        assertEquals(70000, read.length);
        assertArrayEquals(record.content, read.content);
        // A record cut to 10 bytes throws rather than reading past its end.
        assertThrows(CryptoException.class, () -> read.parse(Arrays.copyOf(bytes, 10)));
    }

    static class Item extends ListItem implements Cloneable {
    }

    @Test
    public void addAllAddsClonesAndKeepsItemsThatCannotBeCloned() throws Exception {
        Item cloneable = new Item();
        ListItem plain = new ListItem();
        List<Object> raw = new ArrayList<>();
        CloneableList list = new CloneableList(raw, false);
        // Cloneable items are stored as clones; other items are stored as they are.
        assertTrue(list.addAll(Arrays.asList(new ItemHolder(cloneable), new ItemHolder(plain))));
        assertEquals(2, raw.size());
        assertNotSame(cloneable, raw.get(0));
        assertTrue(raw.get(0) instanceof Item);
        assertSame(plain, raw.get(1));
        // get wraps the stored item back in a holder.
        assertSame(plain, ((ItemHolder) list.get(1)).value);

        CloneableList readOnly = new CloneableList(raw, true);
        // addAll on a read-only list throws as well.
        assertThrows(UnsupportedOperationException.class, () -> readOnly.addAll(Arrays.asList(new ItemHolder(cloneable))));
    }

    @Test
    public void theCodecStopsAtItsHiddenEngineName() {
        CryptoException e = assertThrows(CryptoException.class, () -> new BufferedCodec(null, null));
        // The message ends with the engine name's marker, "#111/5/24".
        assertEquals("Unknown engine: #111/5/24", e.getMessage());
    }
}
