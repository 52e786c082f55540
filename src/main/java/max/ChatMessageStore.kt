package max

/**
 * Holds the conversation repository the chat code shares. It is made on first use and dropped when
 * the chat session ends.
 */
object ChatMessageStore {
    @Volatile
    private var repository: ConversationRepository? = null

    @JvmStatic
    fun getConversationRepository(): ConversationRepository =
        repository ?: synchronized(this) {
            repository ?: ConversationRepository().also { repository = it }
        }

    /** The repository if one was made, without making one. */
    @JvmStatic
    fun current(): ConversationRepository? = repository

    /** The chat list is on screen: its chat notifications are cleared. */
    @JvmStatic
    fun onChatListShown() {
        NotificationHelper().clearChatNotifications()
    }

    @JvmStatic
    fun clear() {
        repository = null
    }
}
