package max

import android.view.View
import max.MessageCursorAdapter.Tag

/** Open button of a fax row: opens the fax, downloading it first when needed. */
class PlayPressListener(
    private val adapter: MessageCursorAdapter,
    private val messageId: Long,
    private val tag: Tag,
    private val isRead: Boolean
) : View.OnClickListener {
    override fun onClick(v: View) {
        MessageCursorAdapter.LOG.logUser("Open fax $messageId")
        val fax = adapter.messageList?.getFax(messageId) ?: return
        adapter.openFax(fax, tag.downloadingProgress!!, tag.playButton!!, messageId, false, isRead)
    }
}
