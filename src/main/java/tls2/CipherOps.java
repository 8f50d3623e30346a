package tls2;

/**
 * Creates the digest for a mechanism name (java.security).
 */
public final class CipherOps {
    public static CipherHandle createCipher(String mechanism) throws KeyLookupException {
        try {
            return new CipherHandle(java.security.MessageDigest.getInstance(mechanism));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new KeyLookupException("Unknown mechanism: " + mechanism);
        }
    }
}
