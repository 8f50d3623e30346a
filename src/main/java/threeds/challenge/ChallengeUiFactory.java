package threeds.challenge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ChallengeUiFactory {
    /**
     * Always returns null here, so callers must handle a missing bridge.
     */
    @Nullable
    public static com.oppwa.mobile.connect.threeds.b_2 createThreeDsBridge(@NonNull ChallengeHost host) {
        return null;
    }
}
