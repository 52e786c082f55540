package max;

/** The message rows behind a mailbox cache. */
public final class MessageCache {
    public final MessageTableDao messagesRepository;

    public MessageCache(MessageTableDao messagesRepository) {
        this.messagesRepository = messagesRepository;
    }
}
