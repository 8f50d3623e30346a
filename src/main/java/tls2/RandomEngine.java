package tls2;

/**
 * A source of random bytes.
 */
public abstract class RandomEngine {
    /**
     * Fills the whole array, so its length sets how many bytes are made.
     */
    public abstract void nextBytes(byte[] bytes);
}
