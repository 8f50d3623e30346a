package tls2;

/**
 * A key given to a codec and not yet applied.
 */
public class KeyHandle {
    public KeyInfo source = new KeyInfo();

    public void reset() {
        source = new KeyInfo();
    }

    /** No key has been given at all. */
    public boolean isAbsent() {
        // An empty array counts as given here, but isEmpty counts it as empty.
        return source.bytes == null;
    }

    public boolean isEmpty() {
        return source.bytes == null || source.bytes.length == 0;
    }

    /** The curve of the key. */
    public int index() {
        return source.type;
    }
}
