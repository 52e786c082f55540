package max;

/**
 * Wraps a removed LinkedNode. toString prints it as Removed[node].
 */
public final class RemovedEntry {
    public final LinkedNode removed;

    public RemovedEntry(final LinkedNode node) {
        removed = node;
    }

    @Override
    public String toString() {
        return CommonUtils.newStringBuilder("Removed[").append(removed).append("]").toString();
    }
}
