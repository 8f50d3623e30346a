package app.security.challenge;

/**
 * Layout resource identifiers, held as compile-time int constants; res/values/public.xml keeps
 * aapt's ids at these values.
 */
public final class LayoutRes {
    /**
     * Keep each value equal to its public.xml entry, or lookups get another resource.
     */
    public static final int activity_nsoftwaresdk_listener = 0x7f0b0001;
    public static final int nsoftware_prograss_bar_areq = 0x7f0b0002;
    public static final int nsoftware_prograss_bar_creq = 0x7f0b0003;
}
