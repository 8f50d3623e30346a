/*
 * Static helpers that each forward to one ChallengeListener callback and do nothing when the
 * listener is null, so callers need no null checks. Helper names do not always match their
 * callbacks: notifyResult calls onSuccess, notifyFailure calls onLoadError, notifyStarted calls
 * onRuntimeError, and notifyError calls onProtocolError.
 */
package threeds.challenge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import errors.PaymentError;
import events.ProtocolErrorEvent;
import events.RuntimeErrorEvent;
import events.UiConfig;

public final class ChallengeHelper {
	public static void notifyResult(@Nullable ChallengeListener listener, @NonNull PaymentError result) {
		if (listener != null) {
			listener.onSuccess(result);
		}
	}

	public static void notifyFailure(@Nullable ChallengeListener listener, @Nullable UiConfig config) {
		if (listener != null) {
			listener.onLoadError(config);
		}
	}

	public static void notifyStarted(@Nullable ChallengeListener listener, RuntimeErrorEvent error) {
		if (listener != null) {
			listener.onRuntimeError(error);
		}
	}

	/**
	 * Builds a new cancellation PaymentError for each call to onCancel.
	 */
	public static void notifyCancelled(@Nullable ChallengeListener listener) {
		if (listener != null) {
			listener.onCancel(PaymentError.cancelled());
		}
	}

	public static void notifyError(@Nullable ChallengeListener listener, ProtocolErrorEvent error) {
		if (listener != null) {
			listener.onProtocolError(error);
		}
	}

	public static void notifyTimeout(@Nullable ChallengeListener listener, @NonNull PaymentError error) {
		if (listener != null) {
			listener.onTimeout();
		}
	}
}
