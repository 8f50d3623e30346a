package tls2;

/**
 * A namespace declaration: its URI and the prefix bound to it.
 */
public class Namespace {
    public final String uri;
    public final String prefix;

    public Namespace(String uri, String prefix) {
        this.uri = uri;
        // Stored as given; NamespaceStack calls equals on prefix, so it must not be null.
        this.prefix = prefix;
    }
}
