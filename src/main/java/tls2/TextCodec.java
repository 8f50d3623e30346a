package tls2;

/**
 * Base64 text to bytes.
 */
public final class TextCodec {
    public static byte[] decode(String text) {
        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet.
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
