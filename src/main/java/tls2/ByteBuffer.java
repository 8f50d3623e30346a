package tls2;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer that also reads and writes its bytes as text (ISO-8859-1, one char a byte).
 */
public class ByteBuffer {
    /**
     * Only the first length bytes are content. The rest of the array is spare capacity.
     */
    private byte[] data = new byte[16];
    private int length;

    public int length() {
        return length;
    }

    public void clear() {
        length = 0;
    }

    /**
     * Returns a copy, so a caller can change it without touching this buffer.
     */
    public byte[] bytes() {
        return Arrays.copyOf(data, length);
    }

    /**
     * There is no check against length: an index from length up to the capacity reads leftover
     * bytes.
     */
    public byte byteAt(int index) {
        return data[index];
    }

    public String asString() {
        return new String(data, 0, length, StandardCharsets.ISO_8859_1);
    }

    public void setLength(int newLength) {
        ensure(newLength);
        if (newLength > length) {
            // Zero the newly exposed bytes, since clear and shrinking leave old bytes in the
            // array.
            Arrays.fill(data, length, newLength, (byte) 0);
        }
        length = newLength;
    }

    public void setBytes(byte[] bytes) {
        store(bytes, bytes.length);
    }

    /** Holds the first count bytes of the given ones. */
    public void store(byte[] bytes, int count) {
        clear();
        append(bytes, count);
    }

    public void set(String text) {
        setBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void set(ByteBuffer other) {
        // Setting a buffer to itself keeps its content. The count is read before store clears the
        // length, and the copy onto itself changes nothing.
        store(other.data, other.length);
    }

    public void append(byte b) {
        ensure(length + 1);
        data[length++] = b;
    }

    public void append(byte[] bytes) {
        append(bytes, bytes.length);
    }

    public void append(byte[] bytes, int count) {
        ensure(length + count);
        System.arraycopy(bytes, 0, data, length, count);
        length += count;
    }

    /**
     * ISO-8859-1 turns a char above 0xFF into '?'.
     */
    public void append(String text) {
        append(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void appendFormat(String format, Object[] args) {
        append(String.format(format, args));
    }

    /**
     * This works on the text view, and bytes round-trip unchanged because each byte maps to
     * exactly one char.
     */
    public void replace(String target, String replacement) {
        set(asString().replace(target, replacement));
    }

    public int indexOf(String text) {
        return asString().indexOf(text);
    }

    public boolean endsWith(String text) {
        return asString().endsWith(text);
    }

    public boolean equalsIgnoreCase(String text) {
        return asString().equalsIgnoreCase(text);
    }

    /** Whether this buffer holds exactly the first count bytes of the given ones. */
    public boolean matches(byte[] bytes, int count) {
        // A count other than length returns false before the range compare runs.
        return count == length && Arrays.equals(data, 0, length, bytes, 0, count);
    }

    private void ensure(int capacity) {
        if (capacity > data.length) {
            // At least doubles the capacity. For example, 16 asked for 20 gives 32, and 16 asked
            // for 40 gives 40.
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }

    public String contents() {
        return asString();
    }

    public int size() {
        return length;
    }

    public void replace(byte[] bytes) {
        setBytes(bytes);
    }

    /** Appends the first count characters of the text. */
    public void appendBytes(String text, int count) {
        append(text.substring(0, count));
    }
}
