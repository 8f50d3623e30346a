package events;

import tls2.ErrorDetails;

/**
 * A protocol error of a challenge: the transaction it happened in and the error that the ACS gave.
 */
public class ProtocolErrorEvent {
    private final String transactionId;
    private final ErrorDetails errorDetails;

    /**
     * Both values are kept as given, and either may be null.
     */
    public ProtocolErrorEvent(String transactionId, ErrorDetails errorDetails) {
        this.transactionId = transactionId;
        this.errorDetails = errorDetails;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public ErrorDetails getErrorDetails() {
        return errorDetails;
    }
}
