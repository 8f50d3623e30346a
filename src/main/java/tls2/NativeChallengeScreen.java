package tls2;

import android.app.Activity;

import app.security.challenge.AuthenticationRequestParameters;
import app.security.challenge.ChallengeMode;
import app.security.challenge.ChallengeParameters;
import app.security.challenge.ChallengeScreen;

import java.util.UUID;

/**
 * Runs a challenge on native screens: asks the ACS for the first challenge, then opens the
 * challenge screen for it. The outcome reaches the listener given here; the first screen is opened
 * for a result under the caller's request code.
 */
public class NativeChallengeScreen implements ChallengeScreen {
    /**
     * One transaction id per screen object, made when the object is built.
     */
    private final AuthenticationRequestParameters parameters =
            new AuthenticationRequestParameters(UUID.randomUUID().toString());

    public NativeChallengeScreen(ClientChallengeListener listener) {
        // The listener goes to the shared host, so a newer screen replaces an earlier screen's
        // listener.
        ChallengeHost.instance.listener = listener;
    }

    @Override
    public void doChallenge(final Activity activity, ChallengeMode challengeMode, ChallengeParameters challengeParameters,
                            final int requestCode) {
        ChallengeHost sdk = ChallengeHost.instance;
        sdk.context = activity.getApplicationContext();
        // The new state replaces any earlier one before the request goes out.
        sdk.lastState = new ChallengeState(challengeParameters, parameters.getSDKTransactionID());
        // The request runs off the UI thread. The screen opens, on the UI thread, only when
        // sendRequest succeeds.
        new Thread(() -> {
            if (ChallengeActivity.sendRequest(null)) {
                activity.runOnUiThread(() -> activity.startActivityForResult(BlockCipherOps.createIntent(activity), requestCode));
            }
        }).start();
    }

    @Override
    public void close() {
        // Clears the shared host's state, even one set by another screen.
        ChallengeHost.instance.lastState = null;
    }

    @Override
    public AuthenticationRequestParameters getAuthenticationRequestParameters() {
        return parameters;
    }
}
