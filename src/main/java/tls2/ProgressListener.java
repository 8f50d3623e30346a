package tls2;

/**
 * Receives a codec's errors and its progress.
 */
public interface ProgressListener {
    /**
     * An error arrives as a code and a message only, with no exception object.
     */
    void onError(int code, String message);

    /** The bytes processed so far, and the percentage done, or -1 when the total is not known. */
    void onProgress(long processed, int percent);
}
