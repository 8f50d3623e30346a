package tls2;

import java.util.ArrayList;
import java.util.List;

/**
 * The namespace declarations in scope, one list a level; current is the innermost open level's.
 */
public class NamespaceStack {
    public final List<List<Namespace>> scopes = new ArrayList<>();
    public List<Namespace> current;
    public int depth;

    public void declare(Namespace ns) {
        // A level's list is made at its first declaration, so a level with none adds no list to
        // scopes.
        if (current == null) {
            current = new ArrayList<>();
            scopes.add(current);
        }
        current.add(ns);
    }

    /** The innermost declaration of the prefix, or null. */
    public Namespace lookup(String prefix) {
        // Searching from the innermost level and the latest declaration lets an inner binding hide
        // an outer one.
        for (int i = scopes.size() - 1; i >= 0; i--) {
            List<Namespace> scope = scopes.get(i);
            for (int j = scope.size() - 1; j >= 0; j--) {
                if (scope.get(j).prefix.equals(prefix)) {
                    return scope.get(j);
                }
            }
        }
        return null;
    }
}
