package tls2;

/**
 * A failure of the challenge flow. Codes above 1000 are protocol errors: 1000 plus the error code
 * that the ACS answered with. Lower codes are the SDK's own.
 */
public class ChallengeException extends Exception {
    /** A field that the ACS answer does not hold. */
    public static final int UNKNOWN_FIELD = 101;
    /** The ACS could not be reached or gave no readable answer. */
    public static final int CONNECTION = 102;

    /**
     * Compare against UNKNOWN_FIELD, CONNECTION, or 1000 plus the ACS code. For example, ACS error
     * 203 gives 1203.
     */
    public final int code;

    public ChallengeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ChallengeException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
