package tls2;

/**
 * The running state of a cipher with its key: data goes through update and ends with doFinal.
 */
public abstract class CipherState {
    public byte[] iv;
    public int blockSize;
    public int ivSize;
    /** The block mode: 2 is ECB, which takes no IV; the others chain from the IV. */
    public int mode;
    public int padding;
    public int bits;
    /**
     * These three flags start false and are not set here.
     */
    public boolean decrypting;
    public boolean usesTag;
    public boolean aeadMode;

    /**
     * Stores the settings as given. The iv array is kept, not copied, so later changes to it show
     * here.
     */
    public CipherState(byte[] iv, int blockSize, int ivSize, int mode, int padding, int bits) {
        this.iv = iv;
        this.blockSize = blockSize;
        this.ivSize = ivSize;
        this.mode = mode;
        this.padding = padding;
        this.bits = bits;
    }

    /** Processes data and returns how many bytes it wrote to output. */
    public abstract int update(byte[] input, int offset, int length, byte[] output, int outputOffset);

    /** Processes the last data and returns the rest of the output. */
    public abstract byte[] doFinal(byte[] input, int offset, int length);
}
