package max;

/** No stored message has the requested id. */
public class MessageNotFoundException extends Exception {
    public MessageNotFoundException(long messageId) {
        super("Message not found: " + messageId);
    }
}
