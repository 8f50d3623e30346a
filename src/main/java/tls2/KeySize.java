package tls2;

/**
 * A range of sizes in bits: from min to max in steps of step (0 for one size).
 */
public class KeySize {
    public final int min, max, step;

    public KeySize(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public boolean contains(int bits) {
        // With step 0 only min is allowed; otherwise min plus whole steps. For example, 128 to 256
        // with step 64 allows 128, 192 and 256.
        return bits >= min && bits <= max && (step == 0 ? bits == min : (bits - min) % step == 0);
    }

    public static boolean fits(KeySize[] sizes, int bits) {
        for (KeySize size : sizes) {
            if (size.contains(bits)) {
                return true;
            }
        }
        return false;
    }
}
