package tls2;

/**
 * An elliptic-curve key: its curve (type: 0 P-256, 1 P-384, 2 P-521) and its encoded bytes.
 */
public class KeyInfo {
    public int type;
    public byte[] bytes;

    /** Takes the other key's curve, and its bytes too when withBytes is set. */
    public void fillFrom(KeyInfo other, boolean withBytes) {
        type = other.type;
        if (withBytes) {
            // The array is shared with other, not copied.
            bytes = other.bytes;
        }
    }

    /** The byte length of a coordinate on the curve of that type. */
    public static int sizeOf(int type) {
        // Any type other than 0 or 1 is taken as 66 bytes.
        return type == 0 ? 32 : type == 1 ? 48 : 66;
    }
}
