package tls2;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * An engine that encrypts with a javax.crypto cipher (the algorithm's default mode and padding).
 */
public class DefaultCipherEngine extends CipherEngine {
    private final Cipher cipher;
    private final String algorithm;
    private final java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();

    public DefaultCipherEngine(String algorithm) throws java.security.GeneralSecurityException {
        this.algorithm = algorithm;
        // An unknown algorithm name throws here, at construction.
        cipher = Cipher.getInstance(algorithm);
    }

    @Override
    public void setKey(byte[] key) {
        try {
            // The key is copied so reset can re-init even if the caller's array changes.
            this.key = key.clone();
            // Always initialised in encrypt mode.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
        } catch (java.security.InvalidKeyException e) {
            throw new CryptoException(107, CryptoException.describeCause(e));
        }
    }

    @Override
    public void update(byte[] data, int offset, int size) {
        // Cipher.update may return null while it holds back input for a full block.
        byte[] out = cipher.update(data, offset, size);
        if (out != null) {
            output.write(out, 0, out.length);
        }
    }

    @Override
    public byte[] doFinal() {
        try {
            output.write(cipher.doFinal());
            // The result is kept in digest, and output is cleared for the next run.
            digest = output.toByteArray();
            output.reset();
            return digest;
        } catch (Exception e) {
            // Any failure of the final step becomes code 105.
            throw new CryptoException(105, CryptoException.describeCause(e));
        }
    }

    @Override
    public void reset() {
        output.reset();
        // Re-init with the saved key drops data the cipher holds back. setKey must have been
        // called first.
        setKey(key);
    }
}
