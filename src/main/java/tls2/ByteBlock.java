package tls2;

import java.util.Arrays;

/**
 * A byte buffer that also grows at its front and gives up bytes from its front.
 */
public class ByteBlock extends ByteBuffer {
    public void reset() {
        clear();
    }

    public void prepend(byte[] bytes, int count) {
        // Copy the current bytes first, because store clears the buffer before the new bytes go
        // in.
        byte[] rest = bytes();
        store(bytes, count);
        append(rest);
    }

    /** Drops the first count bytes. */
    public void discard(int count) {
        setBytes(tail(count));
    }

    /** The bytes from the given offset to the end. */
    public byte[] tail(int from) {
        return Arrays.copyOfRange(bytes(), from, length());
    }
}
