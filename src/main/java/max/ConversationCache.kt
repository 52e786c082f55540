package max

import android.content.Context
import com.cysadex.im.IMProvider

/**
 * The conversations stored for the logged-in user; cleared when another mailbox logs in.
 */
class ConversationCache(private val context: Context) {

    fun clear() {
        val deleted = context.contentResolver.delete(IMProvider.CONVERSATION_URI, null, null)
        LOG.info("Cleared $deleted conversations")
    }

    companion object {
        val LOG = TaggedLogger(ConversationCache::class.java)
    }
}
