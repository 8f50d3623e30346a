package tls2;

/**
 * A key that cannot be read or found.
 */
public class KeyLookupException extends CryptoException2 {
    public KeyLookupException(String message) {
        super(message);
    }
}
