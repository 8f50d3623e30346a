package tls2;

/**
 * Base of the codecs: named settings (stream mode, flush mode), error reports and the enabled state.
 */
public class CodecBase {
    public static final byte[] FLUSH_FINAL = new byte[0];
    /** Whether codecs work on streams (shared by all of them). */
    public static boolean streamMode;

    public final Object config;
    public int flushMode;
    public boolean enabled = true;

    public CodecBase(Object config) {
        this.config = config;
    }

    /** Sets a setting ("Name=Value") and returns "", or reads one ("Name") and returns its value. */
    public String config(String setting) {
        return handleProperty(new Directive(setting));
    }

    /** The settings of the base: stream mode and flush mode; any other name is unknown. */
    public String handleProperty(Directive d) {
        if (d.is(StringDecoder.decode(266, 19, 104))) {
            // A query returns the value as text, such as "true" or "0", and changes nothing.
            if (d.query) {
                return "" + streamMode;
            }
            streamMode = d.boolValue();
        } else if (d.is(StringDecoder.decode(393, 22, 40))) {
            if (d.query) {
                return "" + flushMode;
            }
            flushMode = d.intValue();
        } else {
            // An unknown name throws code 101, whether it is being set or read.
            throw new CryptoException(101, "Unknown setting: " + d.name);
        }
        return "";
    }

    /**
     * Does nothing here. Errors passed in are dropped.
     */
    public void reportError(int code, String message) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
