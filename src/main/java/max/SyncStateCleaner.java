package max;

/**
 * The sync state a logout clears: the retry wait and last error, and whether sync is paused.
 * Callers change paused while holding this object's lock.
 */
public final class SyncStateCleaner {
    public final SyncState syncState = new SyncState();
    public boolean paused;

    public void clear() {
        syncState.onSuccess();
    }
}
