package resources;

/**
 * Layout resource identifiers, held as compile-time int constants; res/values/public.xml keeps
 * aapt's ids at these values.
 */
public final class Layouts {
    /**
     * Keep this equal to the public.xml id, or lookups by this id get another resource.
     */
    public static final int threeds_web_fragment = 0x7f0b0000;
}
