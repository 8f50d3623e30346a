/*
 * Gives challenge code the current activity and 3-D Secure service, either of which may be null.
 */
package threeds.challenge;

import android.app.Activity;

import androidx.annotation.Nullable;

public interface ChallengeHost {
    @Nullable
    Activity getActivity();

    @Nullable
    com.oppwa.mobile.connect.threeds.ThreeDsService getThreeDsService();
}
