package max

/**
 * The chat session as bound clients see it: whether it is connected, and setting the user's
 * presence on it.
 */
interface ChatService {
    val isConnected: Boolean

    fun presenceChanged(presenceLevel: DisplayedPresence)
}
