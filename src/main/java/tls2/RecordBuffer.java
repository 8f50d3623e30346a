package tls2;

import java.util.Arrays;

/**
 * Writes or reads a big-endian binary record.
 */
public class RecordBuffer {
    /**
     * This may be longer than the data: only the first size bytes are written or readable.
     */
    public byte[] buffer;
    private int size;
    private int position;
    public final LengthCoder lengthCoder = new LengthCoder();

    /** Writes and reads lengths of a set number of bytes, big-endian. */
    public static class LengthCoder {
        public void encodeLength(int length, byte[] buffer, int offset, int bytes) {
            for (int i = 0; i < bytes; i++) {
                // Keeps the low bytes of length, most significant first, and drops higher bits.
                // For example, 70000 in 3 bytes is 01 11 70.
                buffer[offset + i] = (byte) (length >>> (8 * (bytes - 1 - i)));
            }
        }

        public int decodeLength(byte[] buffer, int offset, int bytes) {
            int length = 0;
            for (int i = 0; i < bytes; i++) {
                // Reading 4 bytes gives a negative int when the top bit is set.
                length = (length << 8) | (buffer[offset + i] & 0xFF);
            }
            return length;
        }
    }

    public RecordBuffer() {
        buffer = new byte[32];
    }

    public RecordBuffer(byte[] data) {
        buffer = data;
        // The array is used as it is, not copied. All of it is readable, and writes go after its
        // end.
        size = data.length;
    }

    /** Writes the 3-byte header that the content length is patched into. */
    public void writeHeader(int value) {
        ensure(3);
        lengthCoder.encodeLength(value, buffer, size, 3);
        size += 3;
    }

    public void writeByte(byte b) {
        ensure(1);
        buffer[size++] = b;
    }

    public void writeInt(int value) {
        ensure(4);
        lengthCoder.encodeLength(value, buffer, size, 4);
        size += 4;
    }

    public void writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, buffer, size, bytes.length);
        size += bytes.length;
    }

    public byte[] toByteArray() {
        // Copies only the written bytes, not the spare capacity.
        return Arrays.copyOf(buffer, size);
    }

    /** Reads a length of the given number of bytes. */
    public int readLength(int bytes) {
        need(bytes);
        int length = lengthCoder.decodeLength(buffer, position, bytes);
        position += bytes;
        return length;
    }

    public int readInt() {
        return readLength(4);
    }

    public int readUnsignedByte() {
        return readLength(1);
    }

    public short readShort() {
        // Values 0x8000 and above come back negative after the cast.
        return (short) readLength(2);
    }

    public byte[] readBytes(int count) {
        need(count);
        position += count;
        // position has already moved on, so the range is the count bytes just passed.
        return Arrays.copyOfRange(buffer, position - count, position);
    }

    private void need(int count) {
        // Rejects a negative count, and any count that would read past the written size.
        if (count < 0 || position + count > size) {
            throw new CryptoException(222, "The record ends before " + count + " more bytes at " + position);
        }
    }

    private void ensure(int count) {
        if (size + count > buffer.length) {
            // Grows to at least double, so small writes copy rarely. For example, a 32-byte buffer
            // holding 30 bytes grows to 64 for a 4-byte write.
            buffer = Arrays.copyOf(buffer, Math.max(size + count, buffer.length * 2));
        }
    }
}
