package tls2;

/**
 * An item of a shared list; a subclass that is not Cloneable cannot be copied.
 */
public class ListItem {
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy and throws unless the class implements Cloneable.
        return super.clone();
    }
}
