package app.security.challenge;

/**
 * How the challenge is shown: on native screens, or as the ACS's HTML.
 */
public enum ChallengeMode {
    /**
     * There are two modes only, so a switch over them needs both cases.
     */
    NATIVE, HTML
}
