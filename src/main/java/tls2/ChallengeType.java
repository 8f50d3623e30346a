package tls2;

/**
 * The kinds of challenge screen that an ACS can ask for.
 */
public enum ChallengeType {
    /**
     * HTML is the fallback for any UI type the resolver does not know.
     */
    TEXT, SINGLE_SELECT, MULTI_SELECT, OOB, HTML
}
