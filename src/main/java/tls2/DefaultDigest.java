package tls2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * The digest of an algorithm name, from the given provider or the default ones.
 */
public class DefaultDigest extends DigestEngine {
    public DefaultDigest(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        // A null provider uses the installed providers. A named provider that is missing throws
        // NoSuchProviderException.
        super(provider == null ? MessageDigest.getInstance(algorithm) : MessageDigest.getInstance(algorithm, provider));
    }
}
