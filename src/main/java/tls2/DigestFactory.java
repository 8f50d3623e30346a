package tls2;

/**
 * Creates the digest for a mechanism name (java.security).
 */
public final class DigestFactory {
    public static DigestHandle createDigest(String mechanism) throws KeyLookupException {
        try {
            // A name that java.security does not offer becomes a KeyLookupException that names it.
            return new DigestHandle(java.security.MessageDigest.getInstance(mechanism));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new KeyLookupException("Unknown mechanism: " + mechanism);
        }
    }
}
