package tls2;

/**
 * Holds a list item as a shared list hands it out.
 */
public class ItemHolder implements Cloneable {
    public final ListItem value;

    public ItemHolder(ListItem value) {
        this.value = value;
    }

    /** A holder of a copy of the item. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies the item, so this throws CloneNotSupportedException when the item's class is not
        // Cloneable.
        return new ItemHolder((ListItem) value.clone());
    }
}
