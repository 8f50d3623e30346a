/*
 * A callback pair for receiving a parameter map and a completion signal.
 */
package threeds.challenge;

import java.util.Map;

public interface ChallengeCompletionListener {
    void onParamsReceived(Map<String, String> params);
    void onCompleted();
}
