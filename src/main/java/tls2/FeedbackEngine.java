package tls2;

/**
 * A block engine in feedback mode, started from a counter value.
 */
public abstract class FeedbackEngine extends CipherInstance {
    /**
     * Public and mutable, with one counter per instance.
     */
    public long counter;
}
