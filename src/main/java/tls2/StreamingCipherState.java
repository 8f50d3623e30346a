package tls2;

/**
 * A cipher state that streams its data. It holds nothing back by default, so flush has nothing to
 * hand on.
 */
public abstract class StreamingCipherState extends CipherState {
    public StreamingCipherState(byte[] iv, int blockSize, int ivSize, int mode, int padding, int bits) {
        super(iv, blockSize, ivSize, mode, padding, bits);
    }

    /**
     * Empty here; a subclass that holds data back overrides it to hand that data on.
     */
    public void flush() {
    }

    @Override
    public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) {
        // Both bulk calls throw, so all data has to go through processBytes.
        throw new CryptoException("This state takes its data through processBytes");
    }

    @Override
    public byte[] doFinal(byte[] input, int offset, int length) {
        throw new CryptoException("This state takes its data through processBytes");
    }
}
