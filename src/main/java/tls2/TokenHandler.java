package tls2;

/**
 * Receives what HtmlTokenizer reads, in document order. The library's caller implements it.
 */
public interface TokenHandler {
    void startElement(String namespaceURI, String localName, String qualifiedName, boolean selfClosing);

    void endElement(String namespaceURI, String localName, String qualifiedName, boolean selfClosing);

    void characters(String text);

    /**
     * Whitespace is reported apart from characters, so the handler can drop it.
     */
    void ignorableWhitespace(String text);

    void comment(String text);

    void processingInstruction(String content);

    /** A declaration such as the doctype, without its "<!" and ">". */
    void declaration(String text);

    void markedSection(String keyword, String text);

    /** May replace the decoded text of an entity: state[0] holds it, changed in place. */
    void resolveEntity(String name, String[] state);

    void startPrefixMapping(String prefix, String namespaceURI);

    void endPrefixMapping(String prefix);

    void error(int code, String message);
}
