package tls2;

/**
 * A checked error of the engines, which their callers turn into a {@link CryptoException}.
 */
public class EngineException extends Exception {
    /**
     * Carries only a message, so callers put the cause's description into it.
     */
    public EngineException(String message) {
        super(message);
    }
}
