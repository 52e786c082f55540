/*
 * Expands or collapses a message row on click, keeping at most one row open through state stored
 * on the adapter. Clicking the open row slides its container out and clears that state; clicking
 * another row collapses the recorded one, then slides this row's container in, marks the item read
 * and records it as open.
 */
package max

import android.view.View
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.MessageCursorAdapter.Tag

class CellClickListener(private val adapter: MessageCursorAdapter,
                    private val holder: Tag,
                    private val collapsedText: String,
                    private val itemId: Long,
                    private val expandedText: String) : View.OnClickListener {

    /**
     * The row is identified by the clicked view's Tag, but the time label comes from the holder
     * given at construction.
     */
    override fun onClick(v: View) {
        val tag = v.tag as Tag
        if (tag.position == adapter.expandedPosition) {
            val expand = tag.faxExpandableContainer
            if (expand != null) {
                if (expand.visibility == View.VISIBLE) {
                    AvatarLoader.slideOut(expand, adapter.slideListener)
                    val play = tag.playButton
                    play?.visibility = View.VISIBLE

                    holder.timeLabel?.text = collapsedText
                    tag.contactInitials?.contentDescription = adapter.getStringFrom(R.string.phone_collapsed_cell_contdesc)

                }
            }
            // Cleared even if no container was visible, so the next click on this row expands it
            // again; -1 matches no position.
            adapter.expandedPosition = -1
            adapter.expandedContainer = null
            adapter.expandedMessageView = null
        } else {
            // This is the previously opened row's container, taken from the adapter, not this
            // row's.
            val expand1 = adapter.expandedContainer
            if (expand1 != null) {
                if (expand1.visibility == View.VISIBLE) {
                    adapter.expandedContainer?.let {
                        AvatarLoader.slideOut(it, adapter.slideListener)
                    }
                    adapter.expandedNameLabel?.contentDescription = adapter.getStringFrom(R.string.phone_collapsed_cell_contdesc)
                    // expandedMessageView is the earlier row's play button, which was hidden while
                    // it was open.
                    adapter.expandedMessageView?.visibility = View.VISIBLE
                }
            }
            val expand2 = tag.faxExpandableContainer
            if (expand2 != null) {
                // An already visible container is not expanded again, and the adapter state is
                // then left unchanged.
                if (expand2.visibility != View.VISIBLE) {
                    AvatarLoader.slideIn(expand2, adapter.slideListener)

                    adapter.host.markRead(itemId)

                    val play = tag.playButton
                    play?.visibility = View.GONE
                    adapter.expandedPosition = tag.position
                    adapter.expandedMessageView = tag.playButton
                    tag.contactInitials?.contentDescription = adapter.getStringFrom(R.string.phone_expanded_cell_contdesc)

                    adapter.expandedContainer = tag.faxExpandableContainer
                    adapter.expandedNameLabel = tag.contactInitials
                    holder.timeLabel?.text = expandedText
                }
            }
        }
    }
}
