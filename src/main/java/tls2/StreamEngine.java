package tls2;

/**
 * A stream engine: a stream cipher with its MAC size and preset, or a streaming signature check.
 */
public abstract class StreamEngine extends CipherInstance {
    public int macSize;
    public int preset;

    /** Starts a verification with the named digest. */
    public abstract void open(String algorithm, boolean sign, boolean raw, int length) throws KeyLookupException;

    /**
     * Feeds length bytes, starting at offset, into the check that open started and finish ends.
     */
    public abstract void write(byte[] data, int offset, int length);

    /** Ends the data and tells whether the signature matches it. */
    public abstract boolean finish(byte[] signature) throws KeyLookupException;
}
