package max

import android.content.DialogInterface
import com.cysadex.im.frontend.IMFragment

/** Confirm button of the chat list's leave dialog: leaves the group chat. */
class LeaveConversationClickHandler(
    private val fragment: ChatListFragment,
    private val conversationId: String?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        IMFragment.leaveConversation(fragment.requireActivity(), conversationId)
    }
}
