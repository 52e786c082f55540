package max

import android.content.Intent
import android.view.View
import com.cysadex.vm.frontend.VideoViewerActivity

/** Start button of a videomail row: opens the video viewer; an unread message is marked read. */
class ReminderClickListener(
    private val adapter: MessageCursorAdapter,
    private val messageId: Long,
    private val isRead: Boolean
) : View.OnClickListener {
    override fun onClick(v: View) {
        MessageCursorAdapter.LOG.logUser("Start videomail $messageId")
        if (!isRead) {
            adapter.host.markRead(messageId)
        }
        val intent = Intent(adapter.context, VideoViewerActivity::class.java)
        intent.putExtra("Folder", if (adapter.isTrash) 2 else 1)
        intent.putExtra("MessageId", messageId)
        adapter.context.startActivity(intent)
    }
}
