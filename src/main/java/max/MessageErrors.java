package max;

/**
 * Error kinds a chat message can come back with, by XMPP error condition. value is what the
 * message row's delivery_report column stores; 0 there means no error.
 */
public final class MessageErrors {
    public enum Kind {
        ERROR(1),
        JID_MALFORMED(2),
        INTERNAL_SERVER_ERROR(3),
        NOT_ACCEPTABLE(4),
        BAD_REQUEST(5),
        REMOTE_SERVER_TIMEOUT(6);

        public final int value;

        Kind(int value) {
            this.value = value;
        }
    }

    private MessageErrors() {
    }
}
