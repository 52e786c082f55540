package max

import android.view.View
import android.widget.ImageView
import max.MessageCursorAdapter.Tag

/** Speaker button of a message row: makes the row current and toggles the speaker. */
class SpeakerClickListener(private val adapter: MessageCursorAdapter, private val tag: Tag) : View.OnClickListener {
    override fun onClick(v: View) {
        // Stored so the button can be updated when the seek bar changes
        adapter.currentTag = tag
        adapter.toggleSpeaker(v as ImageView)
    }
}
