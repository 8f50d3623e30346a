package tls2;

/**
 * Renders named values as one list: name=value for flag 1, name="value" (quotes and backslashes
 * escaped) otherwise, separated by "; ".
 */
public class ParameterListWriter {
    public final Object owner;
    public final Object listener;
    private final StringBuilder text = new StringBuilder();

    public ParameterListWriter(Object owner, Object listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void begin() {
        text.setLength(0);
    }

    public void emit(String name, String value, int flags) {
        // The separator goes only between entries, never before the first.
        if (text.length() > 0) {
            text.append("; ");
        }
        text.append(name).append('=');
        if (flags == 1) {
            text.append(value);
        } else {
            // Backslashes are doubled before quotes are escaped, so the added backslashes are not
            // doubled again. For example, the value \" comes out as "\\\"".
            text.append('"').append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
    }

    public void finish() {
    }

    public String result() {
        return text.toString();
    }
}
