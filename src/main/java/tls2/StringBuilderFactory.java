package tls2;

/**
 * Starts the builders that messages are put together in.
 */
public final class StringBuilderFactory {
    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }
}
