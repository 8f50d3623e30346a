package tls2;

import android.content.Context;
import android.util.Log;

import customization.UiConfig;
import events.RuntimeErrorEvent;

/**
 * The SDK's shared state: the host context, its settings, the screen customization, the current
 * challenge and the app's listener.
 */
public class ChallengeHost {
    /**
     * One shared instance for the whole SDK. Its fields start as null or false.
     */
    public static final ChallengeHost instance = new ChallengeHost();
    public static final String LOG_TAG = "ChallengeHost";

    public Context context;
    public final Prefs prefs = new Prefs();
    public UiConfig uiConfig;
    /** The current challenge's state. */
    public ChallengeState lastState;
    public ClientChallengeListener listener;
    public String lastError;

    /** Settings of the host app. */
    public static class Prefs {
        /** Name of the theme attribute whose color tints the progress spinner; null for the theme's primary color. */
        public String themeAttr;
        /** Whether the progress dialog stays up for the minimum time that the screen asks for. */
        public boolean allowMinShow;
    }

    public ChallengeState getState() {
        return lastState;
    }

    public ClientChallengeListener getListener() {
        return listener;
    }

    /** Records the failure and tells the app of it as a runtime error. */
    public void handleException(ChallengeException e) {
        // The trace is recorded before the listener runs, so lastError holds it even if the app's
        // callback throws.
        recordError(BlockCipherOps.stackTraceOf(e));
        // With no listener set, the failure is only recorded.
        if (listener != null) {
            listener.runtimeError(new RuntimeErrorEvent(e));
        }
    }

    /** Logs a failure that the app has already been told of. */
    public void reportFailure(String message) {
        Log.w(LOG_TAG, message);
    }

    public void recordError(String error) {
        lastError = error;
    }
}
