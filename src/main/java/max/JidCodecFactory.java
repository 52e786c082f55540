package max;

/**
 * Makes the ConversationRepository (JID and number mapping, chat login) for the chat code.
 */
public final class JidCodecFactory {

    private JidCodecFactory() {
    }

    public static ConversationRepository create() {
        return new ConversationRepository();
    }

    public static ConversationRepository getConversationRepository() {
        return create();
    }

    public static ConversationRepository imRepository() {
        return create();
    }

    public static ConversationRepository getStore() {
        return create();
    }
}
