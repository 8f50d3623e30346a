package tls2;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An element of the tree that HtmlTokenizer builds: its name, attributes, namespaces, text, the
 * buffer offsets of its markup and content, and its children.
 */
public class ElementNode {
    public final ElementNode parent;
    public final QualifiedName name;
    public final Vector attributes;
    public final Vector namespaces;
    public final int start;
    public int contentStart;
    public int contentEnd;
    public int endPosition;
    /**
     * Starts empty, so getChildText returns "" rather than null when no text was set.
     */
    public String text = "";
    public boolean selected;
    public final List<ElementNode> children = new ArrayList<>();

    public ElementNode(ElementNode parent, QualifiedName name, Vector attributes, Vector namespaces, int start, int contentStart) {
        this.parent = parent;
        this.name = name;
        this.attributes = attributes;
        this.namespaces = namespaces;
        this.start = start;
        this.contentStart = contentStart;
    }

    public void addChild(ElementNode child) {
        children.add(child);
    }

    /** The text directly inside this element. */
    public String getChildText() {
        return text;
    }

    public void select() {
        selected = true;
    }

    /**
     * Follows the path's names: an absolute path names this node first, a relative one starts
     * with its children. Returns null when a name is not found.
     */
    public ElementNode find(StringTokenizer tokens, boolean absolute) {
        ElementNode node = this;
        // With absolute set, the first name must be this node's own and is used up; the path then
        // needs at least one name.
        if (absolute && !tokens.nextToken().equals(node.name.qualifiedName)) {
            return null;
        }
        while (tokens.hasMoreTokens() && node != null) {
            String step = tokens.nextToken();
            ElementNode next = null;
            for (ElementNode child : node.children) {
                // The first child with exactly that qualified name is taken; a later sibling of
                // the same name is never tried.
                if (child.name.qualifiedName.equals(step)) {
                    next = child;
                    break;
                }
            }
            // No match makes node null, which ends the loop and is returned.
            node = next;
        }
        // An empty relative path returns this node itself.
        return node;
    }
}
