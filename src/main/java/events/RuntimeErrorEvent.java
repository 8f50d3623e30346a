package events;

/**
 * A runtime error of a challenge: a message and its details.
 */
public class RuntimeErrorEvent {
    private final String errorMessage;
    private final String details;

    public RuntimeErrorEvent(String errorMessage, String details) {
        this.errorMessage = errorMessage;
        this.details = details;
    }

    public RuntimeErrorEvent(Exception ex) {
        // The message is null for an exception without one. The details still hold the exception's
        // class name.
        this(ex.getMessage(), ex.toString());
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getDetails() {
        return details;
    }
}
