/*
 * Callbacks for how a challenge ends: load, protocol and runtime errors, success, cancellation,
 * timeout, and a result paired with its Challenge, plus a notice when the challenge starts. Only
 * the runtime error parameter lacks a non-null annotation.
 */
package threeds.challenge;

import androidx.annotation.NonNull;

import com.oppwa.mobile.connect.provider.Challenge;

import errors.PaymentError;
import events.ProtocolErrorEvent;
import events.RuntimeErrorEvent;
import events.UiConfig;

public interface ChallengeListener {

		void onLoadError(@NonNull UiConfig error);

		void onSuccess(@NonNull PaymentError result);

		void onProtocolError(@NonNull ProtocolErrorEvent error);

		void onCancel(@NonNull PaymentError result);

		void onTimeout();

		void onRuntimeError(RuntimeErrorEvent error);

		void onResult(@NonNull Challenge challenge, @NonNull PaymentError result);

		void onChallengeStarted(@NonNull Challenge challenge);
}
