package tls2;

/**
 * Base of the configurable components: named settings, status events and the strict-checks mode.
 */
public class ComponentBase {
    public static final byte[] EMPTY_BYTES = new byte[0];

    public final Object config;
    public boolean strictChecks;
    /** The options string last given; kept as it is. */
    public String options = "";

    public ComponentBase(Object config) {
        this.config = config;
    }

    /** Sets a setting ("Name=Value") and returns "", or reads one ("Name") and returns its value. */
    public String config(String setting) {
        return processDirective(new Directive(setting));
    }

    /**
     * The single entry point for config. It forwards everything to handleField.
     */
    public String processDirective(Directive directive) {
        return handleField(directive);
    }

    /** The settings of the base: strict checks; any other name is unknown. */
    public String handleField(Directive d) {
        if (d.is(ErrorStrings.lookup(241, 19, 119))) {
            // Reading returns "true" or "false" and leaves the value unchanged.
            if (d.reading) {
                return "" + strictChecks;
            }
            strictChecks = d.getBoolean();
            return "";
        }
        // Any other name throws code 101, whether it is being set or read.
        throw new CryptoException(101, "Unknown setting: " + d.name);
    }

    public void onStatus(int code, String message) {
    }

    public void setOptions(String options) {
        // Stored as given. Nothing here parses it.
        this.options = options;
    }

    public void reportError(int code, String message) {
    }

    /** Drops what the component holds. */
    public void release(boolean recurse) {
    }
}
