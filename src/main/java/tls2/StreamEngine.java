package tls2;

/**
 * A stream cipher engine, with its MAC size and preset.
 */
public abstract class StreamEngine extends CipherInstance {
    public int macSize;
    public int preset;
}
