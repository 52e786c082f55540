package max;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

/**
 * Wraps a removed LockFreeLinkedListNode. toString prints it as Removed[node].
 */
public final class RemovedEntry {
    public final LockFreeLinkedListNode removed;

    public RemovedEntry(final LockFreeLinkedListNode node) {
        removed = node;
    }

    @Override
    public String toString() {
        return CommonUtils.newStringBuilder("Removed[").append(removed).append("]").toString();
    }
}
