package tls2;

/**
 * Receives a component's status messages and its progress.
 */
public interface StatusListener {
    void onStatus(int code, String message);

    /** The bytes processed so far, and the percentage done, or -1 when the total is not known. */
    void onProgress(long processed, int percent);
}
