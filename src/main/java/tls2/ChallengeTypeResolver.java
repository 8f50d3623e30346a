package tls2;

/**
 * Tells which screen the current ACS answer asks for, from its UI type (01 text, 02 single select,
 * 03 multi select, 04 out-of-band, 05 HTML).
 */
public final class ChallengeTypeResolver {
    public static ChallengeType resolveType() {
        ChallengeState state = ChallengeHost.instance.getState();
        // With no state or request yet, the UI type reads as "" and so falls to HTML.
        String uiType = state == null || state.request == null ? "" : state.request.data.uiType;
        switch (uiType) {
            case "01": return ChallengeType.TEXT;
            case "02": return ChallengeType.SINGLE_SELECT;
            case "03": return ChallengeType.MULTI_SELECT;
            case "04": return ChallengeType.OOB;
            default: return ChallengeType.HTML;
        }
    }
}
