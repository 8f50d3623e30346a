package tls2;

/**
 * A cipher with its key, IV and sizes, which makes the states that encrypt and decrypt.
 */
public abstract class CipherInstance {
    /**
     * All sizes default to 128 bits, and mode and padding start at 1.
     */
    public KeySize[] keySizes = {new KeySize(128, 128, 0)};
    public KeySize[] blockSizes = {new KeySize(128, 128, 0)};
    public int ivBits = 128;
    public int blockBits = 128;
    public int keyBits = 128;
    public int mode = 1;
    public int padding = 1;
    public byte[] key;
    public byte[] iv;

    public abstract CipherState createEncryptor(byte[] key, byte[] iv);

    public abstract CipherState createDecryptor(byte[] key, byte[] iv);

    /**
     * Uses key and iv as they are now. Unless they were set or generated, null is passed.
     */
    public CipherState encryptor() {
        return createEncryptor(key, iv);
    }

    public CipherState decryptor() {
        return createDecryptor(key, iv);
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public void generateKey() {
        // A size that is not divisible by 8 is rounded down. For example, 128 bits gives 16 bytes.
        setKey(CipherFactory.randomBytes(keyBits / 8));
    }

    public void generateIv() {
        setIv(CipherFactory.randomBytes(ivBits / 8));
    }

    /**
     * Only affects what generateKey makes. A key that is already set stays as it is.
     */
    public void setKeySize(int bits) throws EngineException {
        if (!KeySize.fits(keySizes, bits)) {
            throw new EngineException("Key size not supported: " + bits);
        }
        keyBits = bits;
    }

    public void setBlockSize(int bits) {
        // Not checked against blockSizes.
        blockBits = bits;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}
