package tls2;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of names.
 */
public class ArgList {
    public final List<Object> items = new ArrayList<>();

    public Object get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
