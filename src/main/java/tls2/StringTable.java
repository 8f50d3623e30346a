package tls2;

/*
 * Stand-in for the hidden-string decoder: it decodes nothing. Each method returns a marker made of
 * its own arguments only (#offset/length/key), the same for the same arguments, never text.
 */
public final class StringTable {
    public static String decode(int offset, int length, int key) {
        return StringDecoder.decode(offset, length, key);
    }

    /**
     * lookup and decode make the same call, so they return the same marker.
     */
    public static String lookup(int offset, int length, int key) {
        return StringDecoder.decode(offset, length, key);
    }
}
