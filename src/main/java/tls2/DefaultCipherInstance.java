package tls2;

/**
 * The cipher instance for the provider's default cipher names.
 */
public class DefaultCipherInstance extends CipherAlgorithm {
    /**
     * Passes name and provider to CipherAlgorithm unchanged.
     */
    public DefaultCipherInstance(String name, String provider) {
        super(name, provider);
    }
}
