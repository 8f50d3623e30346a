package tls2;

/**
 * A cipher engine that runs in counter mode from a start value.
 */
public abstract class ModeEngine extends CipherInstance {
    /**
     * Public and mutable, with one counter per instance.
     */
    public long counter;
}
