package tls2;

import java.security.MessageDigest;

/**
 * A message digest by java.security; transform only feeds data.
 */
public class DigestEngine {
    private final MessageDigest md;

    public DigestEngine(MessageDigest md) {
        this.md = md;
    }

    public void update(byte[] data, int offset, int length) {
        md.update(data, offset, length);
    }

    /** Feeds one block of data; the output arguments take nothing from a digest. */
    public void transform(byte[] input, int offset, int length, byte[] output, int outputOffset) {
        md.update(input, offset, length);
    }

    public void reset() {
        md.reset();
    }

    /** The digest of the given data alone. */
    public byte[] digest(byte[] data) {
        // A clone is digested so md's running state is left as it was; the reset makes the result
        // depend on data alone.
        MessageDigest fresh = copy();
        fresh.reset();
        return fresh.digest(data);
    }

    /** The digest of the data so far, which is kept. */
    public byte[] current() {
        // Digesting a clone keeps the data fed so far, so later updates continue from it.
        return copy().digest();
    }

    private MessageDigest copy() {
        try {
            return (MessageDigest) md.clone();
        } catch (CloneNotSupportedException e) {
            // A digest whose provider cannot clone it fails here with code 105.
            throw new CryptoException(105, CryptoException.describeCause(e));
        }
    }

    public int length() {
        return md.getDigestLength();
    }
}
