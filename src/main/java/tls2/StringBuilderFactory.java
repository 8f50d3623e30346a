package tls2;

/**
 * Starts the builders that messages are put together in.
 */
public final class StringBuilderFactory {
    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    /** The message with the cause's description after it. */
    public static String appendCause(Exception cause, StringBuilder message) {
        // Appends to the caller's builder, so the builder is changed as well as read.
        return message.append(CryptoException.describeCause(cause)).toString();
    }

    public static TextBuffer wrap(String text) {
        // A new buffer holding the given text.
        TextBuffer builder = new TextBuffer();
        builder.setText(text);
        return builder;
    }
}
