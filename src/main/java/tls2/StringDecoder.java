package tls2;

/*
 * Stand-in for the hidden-string decoder: it decodes nothing. Each method returns a marker made of
 * its own arguments only (#offset/length/key), the same for the same arguments, never text.
 */
public final class StringDecoder {
    public static String decode(int offset, int length, int key) {
        // For example, offset 27, length 3 and key 110 give "#27/3/110".
        return "#" + offset + "/" + length + "/" + key;
    }

    /** Called for its effect only: there is nothing to load. */
    public static void preload(int offset, int length, int key) {
    }
}
