package tls2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * The codec's helpers: engines by signature algorithm name (java.security), files, Base64 text and
 * digests.
 */
public final class ResourceUtil {
    /**
     * Ordered by method index: index 0 is SHA-1 and index 4 is SHA-512.
     */
    private static final String[] DIGESTS = {"SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512"};

    /** The signature engine of an algorithm name; an unknown name throws. */
    public static Object resolveEngine(String name) {
        try {
            // Every name is wrapped as an EcSignatureEngine, whatever its algorithm family.
            return new EcSignatureEngine(java.security.Signature.getInstance(name));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new CryptoException(101, "Unknown engine: " + name);
        }
    }

    /** The digest name for a method index; "" for none. */
    public static String nameForMode(int index) {
        // Any index out of range, including a negative one, gives the empty string rather than
        // throwing.
        return index >= 0 && index < DIGESTS.length ? DIGESTS[index] : "";
    }

    public static boolean fileExists(String path) {
        return BlockCipherOps.fileExists(path);
    }

    public static long fileLength(String path) {
        return BlockCipherOps.fileLength(path);
    }

    /** Whether the byte opens Base64 text rather than binary data. */
    public static boolean isHeaderByte(byte b) {
        // The byte widens to an int, so bytes above 0x7F are negative and never count. '=' does
        // not count either.
        return Character.isLetterOrDigit(b) || b == '+' || b == '/';
    }

    public static void decodeBase64Into(String text, TextBuffer out) {
        out.writeBytes(TextCodec.decode(text));
    }

    /** Replaces the output with the Base64 text of the first count bytes. */
    public static void encodeBase64(byte[] bytes, int count, TextBuffer out) {
        // If count is larger than the array, copyOf pads the copy with zero bytes.
        out.setText(Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(bytes, count)));
    }

    public static void readInto(InputStream in, TextBuffer out) {
        try {
            // Reads to the end of the stream and appends the bytes; the stream is left open.
            out.writeBytes(in.readAllBytes());
        } catch (IOException e) {
            throw new CryptoException(104, CryptoException.describeCause(e));
        }
    }

    /** Feeds data to the digest; on the last call writes the digest to the output. */
    public static void transformInto(DigestHandle digest, byte[] data, int count, boolean last, TextBuffer out) {
        // Only the first count bytes of data are fed.
        digest.digest.update(data, 0, count);
        if (last) {
            // digest() also resets the digest, so the handle can take new data afterwards.
            out.writeBytes(digest.digest.digest());
        }
    }
}
