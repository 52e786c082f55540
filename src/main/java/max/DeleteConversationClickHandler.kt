package max

import android.content.DialogInterface
import com.cysadex.im.frontend.IMFragment

/** Confirm button of the chat list's delete dialog: deletes the row's conversations. */
class DeleteConversationClickHandler(
    private val fragment: ChatListFragment,
    private val conversationIds: Array<String>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        IMFragment.deleteConversations(fragment.requireActivity(), conversationIds)
    }
}
