package tls2;

/**
 * A named value of a message, with its flags (1 plain, 2 quoted).
 */
public class Entry {
    public final ByteBuffer name = new ByteBuffer();
    public final ByteBuffer value = new ByteBuffer();
    /**
     * ParameterListWriter writes a value plainly only for flag 1 and quotes it for any other flag.
     */
    public int flags;
}
