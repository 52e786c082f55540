package max;

/**
 * Hands the chat code the process's ConversationRepository (JID and number mapping, chat login),
 * the one ChatMessageStore keeps, so the IM domain chat login sets is the one SMS addresses use.
 */
public final class JidCodecFactory {

    private JidCodecFactory() {
    }

    public static ConversationRepository create() {
        return ChatMessageStore.getConversationRepository();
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
