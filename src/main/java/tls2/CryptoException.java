package tls2;

/**
 * An error of the library, with its code. Unchecked: the library's public calls throw it.
 */
public class CryptoException extends RuntimeException {
    public final int code;

    public CryptoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CryptoException(String message) {
        this(0, message);
    }

    /**
     * Keeps the engine error's message and cause. The code is 0, as with the message-only
     * constructor.
     */
    public CryptoException(EngineException cause) {
        super(cause.getMessage(), cause);
        this.code = 0;
    }

    /** The message of a cause, or its class name when it has none. */
    public static String describeCause(Throwable cause) {
        // Falls back to the class name, such as java.lang.NullPointerException, so the result is
        // never null.
        return cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName();
    }

    /** The code of a library error, or 0 for any other exception. */
    public static int codeOf(Exception e) {
        // 0 is also the code of library errors made without one.
        return e instanceof CryptoException ? ((CryptoException) e).code : 0;
    }

    public static String describe(Throwable cause) {
        return describeCause(cause);
    }
}
