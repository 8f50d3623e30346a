package threeds.challenge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import errors.PaymentError;
import events.ProtocolErrorEvent;
import events.RuntimeErrorEvent;
import events.UiConfig;

/**
 * Every notify method accepts a null listener, so a caller may pass none.
 */
public final class ChallengeHelper {
	public static void notifyResult(@Nullable ChallengeListener listener, @NonNull PaymentError result) {}

	public static void notifyFailure(@Nullable ChallengeListener listener, @Nullable UiConfig config) {}

	public static void notifyStarted(@Nullable ChallengeListener listener, RuntimeErrorEvent error) {}

	public static void notifyCancelled(@Nullable ChallengeListener listener) {}

	public static void notifyError(@Nullable ChallengeListener listener, ProtocolErrorEvent error) {}

	public static void notifyTimeout(@Nullable ChallengeListener listener, @NonNull PaymentError error) {}
}
