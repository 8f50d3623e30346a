package tls2;

import events.ProtocolErrorEvent;
import events.RuntimeErrorEvent;

/**
 * How the app learns the outcome of a challenge.
 */
public interface ClientChallengeListener {
    void completed(CompletionResult result);

    void cancelled();

    void timedout();

    void protocolError(ProtocolErrorEvent event);

    /**
     * ChallengeHost.handleException reports SDK failures through this call.
     */
    void runtimeError(RuntimeErrorEvent event);
}
