package tls2;

/**
 * A cipher state that works through its data in buffers of a set size, from an initial counter.
 */
public abstract class BufferedCipherState extends CipherState {
    public int bufferSize;
    public long initialCounter;

    /**
     * Passes every setting to CipherState. bufferSize and initialCounter stay 0 until set.
     */
    public BufferedCipherState(byte[] iv, int blockSize, int ivSize, int mode, int padding, int bits) {
        super(iv, blockSize, ivSize, mode, padding, bits);
    }
}
