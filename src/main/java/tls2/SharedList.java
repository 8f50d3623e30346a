package tls2;

import java.util.AbstractList;
import java.util.List;

/**
 * A view of a list whose elements it hands out wrapped (wrap) and stores unwrapped (unwrap); a
 * read-only view refuses changes.
 */
public abstract class SharedList extends AbstractList {
    /**
     * The backing list. Changes made through this view go straight into it, unwrapped.
     */
    public final List list;
    public final boolean readOnly;

    public SharedList(List list, boolean readOnly) {
        this.list = list;
        this.readOnly = readOnly;
    }

    public abstract Object wrap(Object obj);

    public abstract Object unwrap(Object obj);

    @Override
    public Object get(int index) {
        return wrap(list.get(index));
    }

    @Override
    public int size() {
        return list.size();
    }

    /**
     * set is not overridden, so AbstractList refuses it even when the view is writable.
     */
    @Override
    public void add(int index, Object element) {
        if (readOnly) {
            throw new UnsupportedOperationException("The list is read-only");
        }
        list.add(index, unwrap(element));
    }

    @Override
    public Object remove(int index) {
        if (readOnly) {
            throw new UnsupportedOperationException("The list is read-only");
        }
        // The removed element is handed back wrapped, as get does.
        return wrap(list.remove(index));
    }
}
