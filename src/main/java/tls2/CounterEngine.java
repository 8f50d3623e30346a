package tls2;

/**
 * A counter-based stream cipher engine, with its preset.
 */
public abstract class CounterEngine extends CipherInstance {
    /**
     * Starts at 0 and is not read by CipherInstance.
     */
    public int preset;
}
