package app.security.challenge;

/**
 * What identifies this SDK's side of the transaction in its requests.
 */
public class AuthenticationRequestParameters {
    /**
     * Kept as given; a null id is not checked.
     */
    private final String sdkTransactionID;

    public AuthenticationRequestParameters(String sdkTransactionID) {
        this.sdkTransactionID = sdkTransactionID;
    }

    public String getSDKTransactionID() {
        return sdkTransactionID;
    }
}
