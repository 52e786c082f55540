package max;

/**
 * Told how a message body download goes.
 */
public interface ProgressListener {
    void onError();

    boolean onProgress(long cur, long total);

    void onComplete();
}
