package tls2;

import java.util.Arrays;

/**
 * A DER element with its tag and value; an optional one is present only when its tag was found.
 */
public class AlgorithmParams {
    public int tag;
    /**
     * Empty, not null, until a matching element is read.
     */
    public byte[] value = new byte[0];
    public boolean present;

    public void encode(DerWriter writer) {
        writer.writeTagged(value, tag);
    }

    public int decode(byte[] data, int offset) {
        return parse(data, offset);
    }

    /** Reads the element at offset when its tag matches; returns the offset after what was read. */
    public int parse(byte[] data, int offset) {
        // Only the first byte is compared to tag, so only single-byte tags match. An offset at or
        // past the end counts as absent.
        present = offset < data.length && (data[offset] & 0xFF) == tag;
        if (!present) {
            return offset;
        }
        int[] header = DerWriter.readHeader(data, offset);
        // header[1] is where the value starts, and header[2] is its length.
        value = Arrays.copyOfRange(data, header[1], header[1] + header[2]);
        return header[1] + header[2];
    }

    /** Marks the whole element as read, up to offset. */
    public int decodeValue(byte[] data, int offset) {
        present = true;
        return offset;
    }
}
