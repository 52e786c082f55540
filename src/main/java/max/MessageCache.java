package max;

/** The message rows behind a mailbox cache. */
public final class MessageCache {
    public final MessageStore2 messagesRepository;

    public MessageCache(MessageStore2 messagesRepository) {
        this.messagesRepository = messagesRepository;
    }
}
