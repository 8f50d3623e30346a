package app.security.challenge;

/**
 * What the app's 3-D Secure server hands on for a challenge: the ACS's transaction, its address and
 * how long the challenge may take.
 */
public class ChallengeParameters {
    private String acsTransactionID;
    private String acsUrl;
    /**
     * When the server never sets a timeout, this defaults to 300 seconds, five minutes. The setter
     * takes any int without checking it.
     */
    private int timeoutSeconds = 300;

    public String getAcsTransactionID() {
        return acsTransactionID;
    }

    public void setAcsTransactionID(String acsTransactionID) {
        this.acsTransactionID = acsTransactionID;
    }

    /** The address that challenge requests are sent to. */
    public String getAcsUrl() {
        return acsUrl;
    }

    public void setAcsUrl(String acsUrl) {
        this.acsUrl = acsUrl;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}
