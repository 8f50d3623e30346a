package tls2;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A MAC by javax.crypto.
 */
public class DefaultMac extends MacEngine {
    private final Mac mac;

    public DefaultMac(String algorithm) throws java.security.NoSuchAlgorithmException {
        mac = Mac.getInstance(algorithm);
        // getMacLength is in bytes. For example, HmacSHA256 gives 32, which is 256 bits.
        digestBits = mac.getMacLength() * 8;
    }

    @Override
    public void setKey(byte[] key) {
        try {
            this.key = key.clone();
            // The key spec takes the MAC's own algorithm name.
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        } catch (java.security.InvalidKeyException e) {
            throw new CryptoException(107, CryptoException.describeCause(e));
        }
    }

    @Override
    public void update(byte[] data, int offset, int size) {
        mac.update(data, offset, size);
    }

    @Override
    public byte[] doFinal() {
        // Mac.doFinal also resets the MAC, ready for more data under the same key.
        digest = mac.doFinal();
        return digest;
    }

    @Override
    public void reset() {
        // Keeps the key and only drops the data given so far.
        mac.reset();
    }
}
