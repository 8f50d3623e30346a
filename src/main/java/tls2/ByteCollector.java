package tls2;

import java.util.Arrays;

/**
 * Collects written bytes in an array that its users may read and change in place.
 */
public class ByteCollector {
    /**
     * Only the first size bytes hold data. The array is replaced when it grows, so don't keep it
     * across writes.
     */
    public byte[] data = new byte[0];
    public int size;

    public void write(byte[] input, int offset, int length) {
        if (size + length > data.length) {
            data = Arrays.copyOf(data, Math.max(size + length, data.length * 2));
        }
        System.arraycopy(input, offset, data, size, length);
        size += length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
