/*
 * Contract for a challenge screen: start it from an Activity with a mode, parameters and request
 * code, close it, and report its authentication request parameters.
 */
package app.security.challenge;

import android.app.Activity;

public interface ChallengeScreen {
    public void close() ;


    public void doChallenge(Activity activity,
                            ChallengeMode challengeMode,
                            ChallengeParameters parameters,
                            int requestCode) ;

    public AuthenticationRequestParameters getAuthenticationRequestParameters();
}
