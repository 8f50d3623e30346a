package tls2;

/**
 * A key that cannot be read or found.
 */
public class KeyLookupException extends EngineException {
    public KeyLookupException(String message) {
        // Checked, and a kind of EngineException, so a catch of that also catches this.
        super(message);
    }
}
