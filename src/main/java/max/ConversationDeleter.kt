package max

import java.util.HashMap
import java.util.Timer

/**
 * Deletes conversations, cancelling any timer that is pending for the conversation.
 */
class ConversationDeleter(val context: AppContext) {

    /**
     * Guarded by synchronizing on itself; it is also the lock for the whole delete.
     */
    val timers : MutableMap<String, Timer> = HashMap()

    companion object {
        private val LOG = TaggedLogger(ConversationDeleter::class.java)
        // Selection argument for "type=?". Only rows whose type is "1" are deleted.
        val typeArgs = arrayOf(1.toString())
    }

    /**
     * Delete a conversation
     *
     * @param conversationId conversation ID of the conversation to delete.
     */
    fun deleteConversation(conversationId: String) {
        // Cancelling the timer and deleting run under one lock, so callers locking timers see both
        // or neither.
        synchronized(timers) {

            val uri = ConversationUris.getConversationUri(conversationId)

            val timer = timers[conversationId]
            if (timer != null) {
                timer.cancel()
                timers.remove(conversationId)
            }
            context.contentResolver.delete(uri, "type=?", typeArgs)
        }
    }
}
