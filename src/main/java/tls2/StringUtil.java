package tls2;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers of the library.
 */
public final class StringUtil {
    /** Hex text (format 8) turned into its bytes. */
    public static byte[] encode(int format, byte[] data) {
        return encode(format, data, 0, data.length);
    }

    public static byte[] encode(int format, byte[] data, int offset, int length) {
        if (format != 8) {
            throw new CryptoException(101, "Unknown encoding: " + format);
        }
        ByteBuffer out = new ByteBuffer();
        BlockCipherOps.expandIv(new String(data, offset, length, StandardCharsets.ISO_8859_1), out);
        return out.bytes();
    }

    public static boolean matches(String value, String name) {
        return value.equalsIgnoreCase(name);
    }
}
