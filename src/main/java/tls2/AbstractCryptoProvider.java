package tls2;

import java.util.Set;

/**
 * A provider of crypto engines by name; the names each kind accepts are its sets.
 */
public abstract class AbstractCryptoProvider {
    /**
     * Set.of sets are immutable, and their contains is case-sensitive. Digest names are lower
     * case, while mac names are mixed case.
     */
    public final Set<String> cipherNames = Set.of("aes", "blowfish");
    public final Set<String> digestNames = Set.of("md5", "sha-1", "sha-224", "sha-256", "sha-384", "sha-512");
    public final Set<String> macNames = Set.of("HmacMD5", "HmacSHA1", "HmacSHA256", "HmacSHA384", "HmacSHA512");
    public final Set<String> engineNames = Set.of("aes", "blowfish", "des", "desede");
    public final Set<String> randomNames = Set.of("sha1prng", "drbg");

    public abstract String getName();

    public abstract CipherInstance createCipherInstance(String name) throws EngineException;

    public abstract MacEngine createMac(String name);

    public abstract CipherEngine createCipher(String name);

    public abstract RandomEngine createRandom(String name) throws EngineException;

    public abstract DigestEngine createDigest(String name);

    public abstract DigestEngine lookupDigest(String name);
}
