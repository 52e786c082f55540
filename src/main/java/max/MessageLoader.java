package max;

/** Looks up a stored message body by its id. */
public interface MessageLoader {
    /** @throws MessageNotFoundException when no message has this id */
    Message load(long messageId) throws MessageNotFoundException;
}
