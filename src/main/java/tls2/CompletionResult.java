package tls2;

/**
 * A completed challenge: its transaction and the URL to go on with.
 */
public class CompletionResult {
    private final String transactionId;
    private final String nextUrl;

    /**
     * Holds both values as given. Either may be null.
     */
    public CompletionResult(String transactionId, String nextUrl) {
        this.transactionId = transactionId;
        this.nextUrl = nextUrl;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getNextUrl() {
        return nextUrl;
    }
}
