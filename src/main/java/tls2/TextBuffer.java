package tls2;

/**
 * A byte buffer read and written as text or bytes, under the names the codec uses.
 */
public class TextBuffer extends ByteBuffer {
    public void setText(String text) {
        set(text);
    }

    public String getText() {
        return asString();
    }

    public byte[] toBytes() {
        return bytes();
    }

    public void writeBytes(byte[] bytes) {
        // Appends after what the buffer already holds.
        append(bytes);
    }

    public void appendRange(byte[] bytes, int count) {
        append(bytes, count);
    }
}
