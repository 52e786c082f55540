package max

import android.database.ContentObserver
import android.os.Handler
import com.cysadex.im.frontend.IMFragment

/**
 * Watches a chatroom's entry for IMFragment: shows its subject in the fragment's heading and tells
 * the fragment when it changes.
 */
class GroupConversationObserver(private val fragment: IMFragment, handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        LOG.info("Group conversation changed")
        fragment.onConversationsChanged()
        // The heading shows the group's subject, which a change of subject updates.
        val activity = fragment.activity ?: return
        fragment.contactName?.text = GroupChatManager.getGroupChatSubject(activity, fragment.conversationIds[0])
    }

    companion object {
        private val LOG = TaggedLogger(GroupConversationObserver::class.java)
    }
}
