package tls2;

/**
 * A 64-bit block cipher state on the working keys in state (KeySchedule's block function): ECB in
 * mode 2, CBC from the IV otherwise, with PKCS#5 padding when padding is 1. prepare() fills the
 * working keys before the first block; decryption inverts them.
 */
public class BlockCipher extends CipherState {
    /**
     * Holds the 52 working keys that prepare() fills.
     */
    public short[] state = new short[52];
    public boolean ready;
    private final ByteBlock pending = new ByteBlock();
    private byte[] chain;

    public BlockCipher(byte[] iv, int blockSize, int ivSize, int mode, int padding, int bits) {
        super(iv, blockSize, ivSize, mode, padding, bits);
    }

    public void prepare() {
    }

    private void start() {
        if (!ready) {
            throw new CryptoException(102, "The cipher has no key");
        }
        // chain marks a started message: null means prepare and key inversion have not run yet.
        if (chain == null) {
            prepare();
            if (decrypting) {
                KeySchedule.invertKeys(state);
            }
            chain = mode == 2 ? null : iv.clone();
        }
    }

    @Override
    public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) {
        start();
        byte[] copy = new byte[length];
        System.arraycopy(input, offset, copy, 0, length);
        pending.append(copy);
        // Rounds down to whole 8-byte blocks: 21 pending bytes give 16.
        int whole = pending.size() / 8 * 8;
        // Decryption keeps the last block back: doFinal takes its padding off.
        if (decrypting && padding == 1 && whole == pending.size()) {
            whole -= 8;
        }
        byte[] data = pending.bytes();
        for (int i = 0; i < whole; i += 8) {
            cryptBlock(data, i, output, outputOffset + i);
        }
        // Math.max covers the -8 that the held-back step gives when nothing is pending.
        pending.discard(Math.max(whole, 0));
        return Math.max(whole, 0);
    }

    @Override
    public byte[] doFinal(byte[] input, int offset, int length) {
        start();
        byte[] copy = new byte[length];
        System.arraycopy(input, offset, copy, 0, length);
        pending.append(copy);
        if (!decrypting && padding == 1) {
            // Always adds 1 to 8 bytes: 16 pending bytes get eight bytes of 8, and 13 get three
            // bytes of 3.
            int pad = 8 - pending.size() % 8;
            byte[] padBytes = new byte[pad];
            java.util.Arrays.fill(padBytes, (byte) pad);
            pending.append(padBytes);
        }
        byte[] data = pending.bytes();
        pending.reset();
        if (data.length % 8 != 0) {
            throw new CryptoException(105, "The data is not a whole number of 8-byte blocks");
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += 8) {
            cryptBlock(data, i, out, i);
        }
        // Clearing chain makes the next message prepare and invert keys again.
        chain = null;
        if (decrypting && padding == 1) {
            // The last byte gives the pad length, and only 1 to 8 is accepted.
            int pad = out.length == 0 ? 0 : out[out.length - 1];
            if (pad < 1 || pad > 8) {
                throw new CryptoException(2001, "The padding is not right");
            }
            return java.util.Arrays.copyOf(out, out.length - pad);
        }
        return out;
    }

    private void cryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        byte[] block = new byte[8];
        System.arraycopy(in, inOffset, block, 0, 8);
        // CBC encryption XORs in the previous ciphertext block, or the IV, before the block
        // function.
        if (chain != null && !decrypting) {
            for (int i = 0; i < 8; i++) {
                block[i] ^= chain[i];
            }
        }
        byte[] result = new byte[8];
        KeySchedule.cryptBlock(state, block, 0, result, 0);
        if (chain != null) {
            if (decrypting) {
                for (int i = 0; i < 8; i++) {
                    result[i] ^= chain[i];
                }
                // Decryption keeps this input ciphertext block as the next chain value.
                System.arraycopy(in, inOffset, chain, 0, 8);
            } else {
                System.arraycopy(result, 0, chain, 0, 8);
            }
        }
        System.arraycopy(result, 0, out, outOffset, 8);
    }
}
