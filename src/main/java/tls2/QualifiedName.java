package tls2;

/**
 * An element or attribute name: its prefix, local name, namespace and the name as written.
 */
public class QualifiedName {
    public final String prefix;
    public final String localName;
    /**
     * Unlike the other parts, this is not final, so the namespace can be set after construction.
     */
    public String namespaceURI;
    public final String qualifiedName;

    public QualifiedName(String prefix, String localName, String namespaceURI, String qualifiedName) {
        this.prefix = prefix;
        this.localName = localName;
        this.namespaceURI = namespaceURI;
        this.qualifiedName = qualifiedName;
    }

    /** A name taken as written, with no prefix and no namespace. */
    public QualifiedName(String name) {
        // The missing prefix and namespace are empty strings, not null.
        this("", name, "", name);
    }
}
