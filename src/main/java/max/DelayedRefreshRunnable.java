/*
 * When run, looks up the current mailbox cache through the message store's push notifier and
 * refreshes it; the lookup happens at run time, not at construction.
 */
package max;

public final class DelayedRefreshRunnable implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        // With no current cache, the run does nothing.
        MailboxCache target = this.messageStore.store.pushNotifier.getCurrentCache();
        if (target != null) {
            target.refresh();
        }
    }

    public DelayedRefreshRunnable(MessageStore messageStore) {
        this.messageStore = messageStore;
    }

    public final MessageStore messageStore;
}
