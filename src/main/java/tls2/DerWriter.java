package tls2;

import java.io.ByteArrayOutputStream;

/**
 * Writes DER: raw bytes and tag-length-value elements. When tag is set, toBytes wraps everything
 * written in one element of that tag.
 */
public class DerWriter {
    /**
     * -1 leaves the written bytes unwrapped; any other value is the tag of the one element toBytes
     * builds around them.
     */
    public int tag = -1;
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    public void writeRaw(byte[] bytes) {
        content.write(bytes, 0, bytes.length);
    }

    public void writeTagged(byte[] value, int tag) {
        writeRaw(element(tag, value));
    }

    public byte[] toBytes() {
        return tag < 0 ? content.toByteArray() : element(tag, content.toByteArray());
    }

    /** One element: the tag, the length (short or long form) and the value. */
    public static byte[] element(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        // Short form: a length up to 127 fits in the single length byte.
        if (value.length < 128) {
            out.write(value.length);
        } else {
            // Long form: 0x80 plus the count of length bytes, then the length big-endian. For
            // example, 300 needs 9 bits, so two bytes, giving 82 01 2C.
            int octets = (32 - Integer.numberOfLeadingZeros(value.length) + 7) / 8;
            out.write(0x80 | octets);
            for (int i = octets - 1; i >= 0; i--) {
                out.write(value.length >>> (8 * i));
            }
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    /** The element at offset: its tag, where its value starts and how long it is. */
    public static int[] readHeader(byte[] data, int offset) {
        // A tag byte and a first length byte must exist before anything else is read.
        if (offset + 2 > data.length) {
            throw new CryptoException(222, "DER element cut short at " + offset);
        }
        int length = data[offset + 1] & 0xFF;
        int start = offset + 2;
        // In the long form the low seven bits count the length bytes that follow.
        if (length >= 128) {
            int octets = length & 0x7F;
            length = 0;
            for (int i = 0; i < octets; i++) {
                length = (length << 8) | (data[start++] & 0xFF);
            }
        }
        if (start + length > data.length) {
            throw new CryptoException(222, "DER element longer than its data at " + offset);
        }
        // Returns {tag, value start, value length}; the tag is a single byte.
        return new int[] {data[offset] & 0xFF, start, length};
    }
}
