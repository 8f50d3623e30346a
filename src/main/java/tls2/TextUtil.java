package tls2;

/*
 * The decodeAndAppend methods are stand-ins for the hidden-string decoder: they decode nothing. Each
 * returns a marker made of its own arguments only (#offset/length/key), the same for the same
 * arguments, never text. The other methods are text helpers.
 */
public final class TextUtil {
    /** Appends the marker and then the given value, and returns the builder. */
    public static StringBuilder decodeAndAppend(int offset, int length, int key, StringBuilder builder, String value) {
        // Appends the marker first, then the value, and returns the builder for chaining.
        return builder.append(StringDecoder.decode(offset, length, key)).append(value);
    }

    /** Ends the message with the marker and returns it. */
    public static String decodeAndAppend(int offset, int length, int key, StringBuilder builder) {
        // For example, offset 111, length 5 and key 24 append "#111/5/24".
        return builder.append(StringDecoder.decode(offset, length, key)).toString();
    }

    public static StringBuilder startBuilder(String start, String next) {
        return new StringBuilder(start).append(next);
    }

    /** The message with the exception's description after it. */
    public static String describe(Exception e, StringBuilder message) {
        return StringBuilderFactory.appendCause(e, message);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(StringBuilder builder, String first, String second) {
        // Appends first, then second, to the caller's builder before it is turned into text.
        return builder.append(first).append(second).toString();
    }
}
