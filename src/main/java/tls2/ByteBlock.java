package tls2;

import java.util.Arrays;

/**
 * A block of bytes that grows at either end and gives up bytes from its front.
 */
public class ByteBlock {
    private byte[] data = new byte[0];

    public void reset() {
        data = new byte[0];
    }

    public int size() {
        return data.length;
    }

    public byte[] bytes() {
        return data.clone();
    }

    public void append(byte[] bytes) {
        append(bytes, bytes.length);
    }

    public void append(byte[] bytes, int count) {
        int old = data.length;
        data = Arrays.copyOf(data, old + count);
        System.arraycopy(bytes, 0, data, old, count);
    }

    public void prepend(byte[] bytes, int count) {
        byte[] joined = Arrays.copyOf(bytes, count + data.length);
        System.arraycopy(data, 0, joined, count, data.length);
        data = joined;
    }

    /** Drops the first count bytes. */
    public void discard(int count) {
        data = Arrays.copyOfRange(data, count, data.length);
    }

    /** The bytes from the given offset to the end. */
    public byte[] tail(int from) {
        return Arrays.copyOfRange(data, from, data.length);
    }
}
