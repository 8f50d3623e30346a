package app.security.challenge;

/**
 * String resource identifiers, held as compile-time int constants; res/values/public.xml keeps
 * aapt's ids at these values.
 */
public final class StringRes {
    /**
     * This must stay equal to the public.xml id for this string.
     */
    public static final int app_moved_to_background = 0x7f0f0000;
}
