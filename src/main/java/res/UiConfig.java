package res;

/**
 * Theme attributes that the SDK reads.
 */
public final class UiConfig {
    public static final int colorPrimary = app.security.challenge.R.attr.colorPrimary;
}
