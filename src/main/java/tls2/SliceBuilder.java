package tls2;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the strings for names sliced from a buffer, one instance for each distinct name.
 */
public class SliceBuilder {
    private final Map<String, String> names = new HashMap<>();

    public String slice(StringBuilder buffer, int start, int end) {
        // Equal slices return the first stored string, so later callers share it. Entries are
        // never removed.
        return names.computeIfAbsent(buffer.substring(start, end), name -> name);
    }
}
