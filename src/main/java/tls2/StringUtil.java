package tls2;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers of the library.
 */
public final class StringUtil {
    /** Hex text (format 8) turned into its bytes. */
    public static byte[] decode(int format, byte[] data) {
        // Treats the whole array as the text.
        return decode(format, data, 0, data.length);
    }

    public static byte[] decode(int format, byte[] data, int offset, int length) {
        // Only format 8 is known; any other format throws code 101.
        if (format != 8) {
            throw new CryptoException(101, "Unknown encoding: " + format);
        }
        ByteBuffer out = new ByteBuffer();
        // ISO-8859-1 maps each byte to one char, so offset and length carry over to the text
        // unchanged.
        BlockCipherOps.hexDecode(new String(data, offset, length, StandardCharsets.ISO_8859_1), out);
        return out.bytes();
    }

    public static boolean matches(String value, String name) {
        return value.equalsIgnoreCase(name);
    }

    /** The bytes of text, one byte a character (ISO-8859-1). */
    public static byte[] convertBytes(byte[] bytes) {
        // Returns the given array itself, not a copy, and converts nothing.
        return bytes;
    }

    public static String fromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Whether this runtime offers the protocol version. */
    public static boolean isSupported(String version) {
        try {
            // Only checks that the lookup succeeds; the context is never initialised.
            javax.net.ssl.SSLContext.getInstance(version);
            return true;
        } catch (java.security.NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static String slice(StringBuilder buffer, int start, int end) {
        return buffer.substring(start, end);
    }

    public static String tail(String text, int from) {
        return text.substring(from);
    }

    public static boolean matchesIgnoreCase(String name, String text) {
        return name.equalsIgnoreCase(text);
    }

    /**
     * For example, "ff" gives 255. A leading sign is accepted. Text that is not hex, or too large
     * for an int, throws NumberFormatException.
     */
    public static int parseHex(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /** Whether a name cannot be an entity's: empty, or not a letter followed by letters and digits. */
    public static boolean isInvalidEntityName(String name) {
        // matches needs the whole name to fit, so "a1" passes while "1a" and "" fail.
        return !name.matches("[A-Za-z][A-Za-z0-9]*");
    }
}
