package tls2;

/**
 * An attribute of an element: its local name, namespace, prefix and value.
 */
public class Attribute {
    public final String name;
    /**
     * Only namespaceURI can change after construction, so a namespace can be set later.
     */
    public String namespaceURI;
    public final String prefix;
    public final String value;

    public Attribute(String name, String namespaceURI, String prefix, String value) {
        this.name = name;
        this.namespaceURI = namespaceURI;
        this.prefix = prefix;
        this.value = value;
    }
}
