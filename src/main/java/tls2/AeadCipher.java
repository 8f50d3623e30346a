package tls2;

/**
 * An authenticated (AEAD) cipher: key, nonce, header (additional data) and tag sizes, and the
 * states that encrypt with a new tag or decrypt against an expected one.
 */
public abstract class AeadCipher extends CipherInstance {
    public KeySize[] nonceSizes;
    public KeySize[] tagSizes;
    public int macBits;
    public int tagBits;
    public byte[] header;
    public byte[] expectedTag;

    public abstract TagEngine createEngine(byte[] key, byte[] nonce, byte[] aad);

    public abstract TagEngine createAeadEngine(byte[] key, byte[] nonce, byte[] aad, byte[] tag);

    public abstract void generateNonce();

    public void setNonce(byte[] nonce) {
        // The nonce is stored as the IV.
        setIv(nonce);
    }

    /** Takes the IV as the nonce when its size fits; returns whether it did. */
    public boolean setIvChecked(byte[] iv) {
        // iv.length * 8 turns bytes into bits: a 16-byte IV is checked as 128 bits.
        if (!KeySize.fits(nonceSizes, iv.length * 8)) {
            return false;
        }
        setNonce(iv);
        return true;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public void setTagBits(int bits) {
        tagBits = bits;
    }

    @Override
    public CipherState createEncryptor(byte[] key, byte[] iv) {
        // Encryption passes no tag. Decryption checks against expectedTag, which must be set
        // before this call.
        return (CipherState) createEngine(key, iv, header);
    }

    @Override
    public CipherState createDecryptor(byte[] key, byte[] iv) {
        return (CipherState) createAeadEngine(key, iv, header, expectedTag);
    }
}
