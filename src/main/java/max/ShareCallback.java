package max;

/** Told when a share attempt finishes; success is false when nothing could be shared. */
public interface ShareCallback {
    void onComplete(boolean success);
}
