package tls2;

/**
 * A checked error of the engines, which their callers turn into a {@link CryptoException}.
 */
public class CryptoException2 extends Exception {
    public CryptoException2(String message) {
        super(message);
    }
}
