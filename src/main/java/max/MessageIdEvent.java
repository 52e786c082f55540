/*
 * Event carrying one message id as a long.
 */
package max;

public final class MessageIdEvent extends BaseEvent {
    public final long messageId;
    
    public MessageIdEvent(final long messageId) {
        this.messageId = messageId;
    }
}
