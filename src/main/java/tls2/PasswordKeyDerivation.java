package tls2;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Derives a key and an IV from a passphrase with the password-based key derivation function
 * named by algorithm, by javax.crypto.
 */
public class PasswordKeyDerivation {
    public byte[] salt = new byte[0];
    public String algorithm;
    public String passphrase;

    public void deriveKeys(int iterations, byte[] derivedKey, byte[] derivedIv, boolean keepSpec) throws EngineException {
        try {
            // One derivation yields key and IV together. For example, a 16-byte key and a 16-byte
            // IV ask for 256 bits, and the first 16 bytes go to the key.
            PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), salt, iterations, (derivedKey.length + derivedIv.length) * 8);
            byte[] bytes = SecretKeyFactory.getInstance(algorithm).generateSecret(spec).getEncoded();
            System.arraycopy(bytes, 0, derivedKey, 0, derivedKey.length);
            System.arraycopy(bytes, derivedKey.length, derivedIv, 0, derivedIv.length);
            // The spec's copy of the passphrase is cleared unless keepSpec is set.
            if (!keepSpec) {
                spec.clearPassword();
            }
        } catch (java.security.GeneralSecurityException e) {
            // Only the provider error's message is kept.
            throw new EngineException(e.getMessage());
        }
    }
}
