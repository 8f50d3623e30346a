package tls2;

/*
 * Stand-in for the hidden-string decoder: it decodes nothing. Each method returns a marker made of
 * its own arguments only (#offset/length/key), the same for the same arguments, never text.
 */
public final class TextUtil {
    /** Appends the marker and then the given value, and returns the builder. */
    public static StringBuilder decodeAndAppend(int offset, int length, int key, StringBuilder builder, String value) {
        return builder.append(StringDecoder.decode(offset, length, key)).append(value);
    }

    /** Ends the message with the marker and returns it. */
    public static String decodeAndAppend(int offset, int length, int key, StringBuilder builder) {
        return builder.append(StringDecoder.decode(offset, length, key)).toString();
    }
}
