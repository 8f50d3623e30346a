package tls2;

/**
 * A regular expression (java.util.regex) with its flags.
 */
public class Pattern {
    private final java.util.regex.Pattern pattern;

    public Pattern(String regex, int flags) {
        // The flags are java.util.regex.Pattern flags; a bad expression throws
        // PatternSyntaxException here.
        pattern = java.util.regex.Pattern.compile(regex, flags);
    }

    public Matcher matcher(String input) {
        return new Matcher(pattern.matcher(input));
    }
}
