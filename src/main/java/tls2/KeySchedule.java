package tls2;

/**
 * The 64-bit block cipher's 52-entry key schedule (16-bit subkeys from a 128-bit key) and its
 * block function: eight rounds of multiplication modulo 65537, addition modulo 65536 and XOR, then
 * an output transform.
 */
public final class KeySchedule {
    /** Expands a 16-byte key into the 52 encryption subkeys. */
    public static void expandKey(byte[] key, short[] subkeys) {
        // Only 128-bit keys are accepted.
        if (key.length != 16) {
            throw new CryptoException(107, "The key must be 16 bytes");
        }
        // The key is read as two big-endian 64-bit halves of one 128-bit value.
        long high = java.nio.ByteBuffer.wrap(key, 0, 8).getLong();
        long low = java.nio.ByteBuffer.wrap(key, 8, 8).getLong();
        // 52 = 8 rounds of 6 subkeys, plus 4 for the output transform.
        for (int i = 0; i < 52; i++) {
            int j = i % 8;
            // After every eight subkeys, the 128-bit value rotates left by 25 bits: each half
            // takes in the other's top 39 bits.
            if (i > 0 && j == 0) {
                long rotatedHigh = (high << 25) | (low >>> 39);
                low = (low << 25) | (high >>> 39);
                high = rotatedHigh;
            }
            // Subkey j of a group is the j-th 16-bit word from the top. For example, j = 5 takes
            // bits 47 to 32 of low.
            long half = j < 4 ? high : low;
            subkeys[i] = (short) (half >>> (48 - 16 * (j % 4)));
        }
    }

    /** Rebuilds the working keys from the expanded table. */
    public static void deriveKeys(short[] state, short[] expandedKeys) {
        // Copies only; both tables must hold at least 52 entries.
        System.arraycopy(expandedKeys, 0, state, 0, 52);
    }

    /** Turns encryption subkeys into the decryption subkeys, in place. */
    public static void invertKeys(short[] keys) {
        // Working in ints from 0 to 65535 keeps the sign of short out of the arithmetic.
        int[] k = new int[52];
        for (int i = 0; i < 52; i++) {
            k[i] = keys[i] & 0xFFFF;
        }
        int[] d = new int[52];
        for (int r = 0; r <= 8; r++) {
            // Decryption step r uses the keys of encryption step 8 - r; e = 48 starts at the
            // output transform's keys.
            int e = 48 - 6 * r;
            d[6 * r] = inverse(k[e]);
            // The first and last steps keep the order of the two added keys; the others swap them.
            d[6 * r + 1] = -k[e + (r == 0 || r == 8 ? 1 : 2)] & 0xFFFF;
            d[6 * r + 2] = -k[e + (r == 0 || r == 8 ? 2 : 1)] & 0xFFFF;
            d[6 * r + 3] = inverse(k[e + 3]);
            if (r < 8) {
                // The two multiply-add keys come unchanged from the encryption round before e. The
                // output transform has none, so the last group takes only four keys.
                d[6 * r + 4] = k[e - 2];
                d[6 * r + 5] = k[e - 1];
            }
        }
        for (int i = 0; i < 52; i++) {
            keys[i] = (short) d[i];
        }
    }

    /** Encrypts (or, with decryption subkeys, decrypts) one 8-byte block. */
    public static void cryptBlock(short[] keys, byte[] in, int inOffset, byte[] out, int outOffset) {
        // The block is four big-endian 16-bit words.
        int x1 = word(in, inOffset), x2 = word(in, inOffset + 2), x3 = word(in, inOffset + 4), x4 = word(in, inOffset + 6);
        for (int r = 0; r < 8; r++) {
            int k = 6 * r;
            x1 = mul(x1, keys[k] & 0xFFFF);
            x2 = (x2 + (keys[k + 1] & 0xFFFF)) & 0xFFFF;
            x3 = (x3 + (keys[k + 2] & 0xFFFF)) & 0xFFFF;
            x4 = mul(x4, keys[k + 3] & 0xFFFF);
            int t0 = mul(keys[k + 4] & 0xFFFF, x1 ^ x3);
            int t1 = mul(keys[k + 5] & 0xFFFF, (t0 + (x2 ^ x4)) & 0xFFFF);
            int t2 = (t0 + t1) & 0xFFFF;
            // x2 is saved because x2 and x3 trade places at the end of the round.
            int oldX2 = x2;
            x1 ^= t1;
            x4 ^= t2;
            x2 = x3 ^ t1;
            x3 = oldX2 ^ t2;
        }
        putWord(out, outOffset, mul(x1, keys[48] & 0xFFFF));
        // The output transform undoes the last round's swap, so x3 goes out second and x2 third.
        putWord(out, outOffset + 2, (x3 + (keys[49] & 0xFFFF)) & 0xFFFF);
        putWord(out, outOffset + 4, (x2 + (keys[50] & 0xFFFF)) & 0xFFFF);
        putWord(out, outOffset + 6, mul(x4, keys[51] & 0xFFFF));
    }

    /** Multiplication modulo 65537, where 0 stands for 65536. */
    static int mul(int a, int b) {
        // 0 stands for 65536, which is -1 modulo 65537, so the product is 65537 - b. When a = b =
        // 0 this gives 1.
        if (a == 0) {
            return (65537 - b) & 0xFFFF;
        }
        if (b == 0) {
            return (65537 - a) & 0xFFFF;
        }
        // Since 65536 = -1 modulo 65537, high * 65536 + low reduces to low - high, plus 65537 when
        // negative. For example, 300 * 400 = 120000 = 1 * 65536 + 54464, giving 54463.
        long product = (long) a * b;
        int low = (int) (product & 0xFFFF), high = (int) (product >>> 16);
        return (low - high + (low < high ? 65537 : 0)) & 0xFFFF;
    }

    /** The multiplicative inverse modulo 65537, where 0 stands for 65536. */
    static int inverse(int x) {
        // 0 (as 65536 = -1) and 1 are their own inverses; 65537 is prime, so every other value has
        // an inverse.
        return x <= 1 ? x : java.math.BigInteger.valueOf(x).modInverse(java.math.BigInteger.valueOf(65537)).intValue() & 0xFFFF;
    }

    private static int word(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    private static void putWord(byte[] b, int i, int v) {
        b[i] = (byte) (v >>> 8);
        b[i + 1] = (byte) v;
    }
}
