package max

/**
 * What a conversation summary row stands for; the chat list stores the ordinal in its cursor and
 * IMActivity gets the value as the "conversation_summary_type" extra.
 */
enum class ConversationType {
    ROSTER_REQUEST,
    GROUP_CHAT,
    ONE_TO_ONE_WITH_CONTACT,
    ONE_TO_ONE_NO_CONTACT,
    ONE_TO_ONE_WITH_MULTIPLE_CONTACTS,
    MESSAGE_COMPOSER
}
