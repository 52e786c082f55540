package max;

/**
 * Runs after one message is deleted or restored. The row now says body_downloaded=0, so its cached
 * body is dropped and is built again from the row on next use.
 */
public final class MessageUpdateRunnable implements Runnable {
    public final MessageStore messageStore;
    public final long messageId;

    public MessageUpdateRunnable(MessageStore messageStore, long messageId) {
        this.messageStore = messageStore;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        MailboxCache cache = messageStore.store.pushNotifier.getCurrentCache();
        if (cache != null) {
            cache.removeBody(messageId);
        }
    }
}
