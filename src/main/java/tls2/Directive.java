package tls2;

/**
 * A named setting: "Name=Value" sets it, "Name" reads it.
 */
public class Directive {
    public final String name;
    public final String value;
    public final boolean reading;
    public final boolean query;

    public Directive(String setting) {
        int equals = setting.indexOf('=');
        // Without '=' this is a read. Only the first '=' splits, so the value may itself hold '='.
        this.reading = equals < 0;
        this.query = reading;
        this.name = reading ? setting : setting.substring(0, equals);
        // A read has a null value, so the value getters are only for settings.
        this.value = reading ? null : setting.substring(equals + 1);
    }

    public boolean is(String settingName) {
        return name.equalsIgnoreCase(settingName);
    }

    public boolean getBoolean() {
        // Only "true" in any case, or exactly "1", is true; any other text is false.
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public int getInt() {
        return Integer.parseInt(value.trim());
    }

    public long getLong() {
        return Long.parseLong(value.trim());
    }

    public boolean boolValue() {
        return getBoolean();
    }

    public int intValue() {
        return getInt();
    }

    public boolean named(String settingName) {
        return is(settingName);
    }

    public boolean booleanValue() {
        return getBoolean();
    }
}
