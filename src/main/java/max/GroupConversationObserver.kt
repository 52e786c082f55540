package max

import android.database.ContentObserver
import android.os.Handler
import com.cysadex.im.frontend.IMFragment

/**
 * Watches a chatroom's entry for IMFragment and tells the fragment when it changes.
 */
class GroupConversationObserver(private val fragment: IMFragment, handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        LOG.info("Group conversation changed")
        fragment.onConversationsChanged()
    }

    companion object {
        private val LOG = TaggedLogger(GroupConversationObserver::class.java)
    }
}
