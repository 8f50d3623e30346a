package tls2;

/**
 * The matches of a Pattern in an input: found tells whether there is a first one.
 */
public class Matcher {
    private final java.util.regex.Matcher matcher;
    public final boolean found;

    public Matcher(java.util.regex.Matcher matcher) {
        this.matcher = matcher;
        // The first match is used up here, so the first find() call moves to the second match.
        this.found = matcher.find();
    }

    public boolean find() {
        return matcher.find();
    }

    public String group(int group) {
        return matcher.group(group);
    }
}
