package tls2;

/**
 * Creates cipher instances and digests by name, and reads and sets their sizes.
 */
public final class CipherFactory {
    private static final CryptoProvider PROVIDER = new CryptoProvider();

    /** The cipher instance for an algorithm name: the same step as CryptoProvider.createCipherInstance. */
    public static CipherInstance create(String name) throws EngineException {
        return PROVIDER.createCipherInstance(name);
    }

    public static CipherInstance create(String name, int mode) throws EngineException {
        CipherInstance instance = create(name);
        // Set after creation, so it overrides the instance's default mode of 1.
        instance.mode = mode;
        return instance;
    }

    public static DigestEngine createDigest(String name) {
        return PROVIDER.createDigest(name);
    }

    public static byte[] randomBytes(int count) {
        return RandomSource.randomBytes(count);
    }

    /** Finishes the digest of the data so far. */
    public static byte[] digestBytes(DigestEngine digest) {
        return digest.current();
    }

    public static int digestBits(DigestEngine digest) {
        // length() counts bytes. For example, 32 gives 256 bits.
        return digest.length() * 8;
    }

    public static int blockSizeOf(CipherInstance engine) {
        // Already in bits, unlike the digest length.
        return engine.blockBits;
    }

    public static int keySizeOf(CipherInstance engine) {
        return engine.keyBits;
    }

    public static void setMode(CipherInstance engine, int mode) {
        engine.mode = mode;
    }

    public static void setType(CipherInstance engine, int type) {
        // The type is stored as the padding.
        engine.padding = type;
    }

    public static void setKey(CipherInstance engine, byte[] key) throws EngineException {
        // Checked in bits, so a 16-byte key is tested as 128. On failure the engine's key is left
        // unchanged.
        if (!KeySize.fits(engine.keySizes, key.length * 8)) {
            throw new EngineException("Key size not supported: " + key.length * 8);
        }
        engine.setKey(key);
    }
}
