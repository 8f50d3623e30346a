package threeds.challenge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ChallengeUiFactory {
    /**
     * Gives the host's 3-D Secure service as the bridge; null when the host has none.
     */
    @Nullable
    public static com.oppwa.mobile.connect.threeds.ThreeDsService createThreeDsBridge(@NonNull ChallengeHost host) {
        return host.getThreeDsService();
    }
}
