package max;

public final class DelayedRefreshRunnable implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        // When refreshTarget holds no target, the run does nothing.
        Refreshable target = this.messageStore.store.refreshTarget.get();
        if (target != null) {
            target.refresh();
        }
    }

    public DelayedRefreshRunnable(MessageStore messageStore) {
        this.messageStore = messageStore;
    }

    public final MessageStore messageStore;
}
