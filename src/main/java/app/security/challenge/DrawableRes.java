package app.security.challenge;

/**
 * Drawable resource identifiers, held as compile-time int constants; res/values/public.xml keeps
 * aapt's ids at these values.
 */
public final class DrawableRes {
    /**
     * Each value must equal its entry in public.xml, or a lookup by id finds another resource.
     */
    public static final int edittext_background = 0x7f070140;
    public static final int ipworks3ds_collapse_section_indicator = 0x7f070141;
    public static final int ipworks3ds_expand_section_indicator = 0x7f070142;
}
