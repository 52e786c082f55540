/*
 * Keeps at most one row of a MessageCursorAdapter list expanded at a time. The adapter stores that
 * row's state: its position, container, message label, play button and name label. Clicking the
 * expanded row collapses it and resets that state to -1 and null. Clicking any other row first
 * collapses the stored row, then slides in the clicked row, reports `itemId` to `adapter.host`,
 * and records the new row in the adapter. The holder's time label switches between `text` and
 * `expandedText`.
 */
package max

import android.view.View
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * `text` is the collapsed time label, `expandedText` is the expanded one, and `itemId` is sent to
 * the host on expand.
 */
class MessageItemClickListener(
    private val adapter: MessageCursorAdapter,
    private val holder: MessageCursorAdapter.Tag,
    private val text: String,
    private val itemId: Long,
    private val expandedText: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The position comes from the clicked view's tag, which must be a
        // `MessageCursorAdapter.Tag` or the cast throws.
        val tagFromClickedView = view.tag as MessageCursorAdapter.Tag
        val clickedViewPosition = tagFromClickedView.position
        // The adapter uses -1 when no row is expanded. For example, if row 3 is expanded, clicking
        // row 3 collapses it, while clicking row 5 collapses row 3 and expands row 5.
        if (clickedViewPosition == adapter.expandedPosition) {
            // The cell that was clicked is the one that was expanded, collapse it
            if (tagFromClickedView.expandableContainer != null &&
                tagFromClickedView.expandableContainer.visibility == View.VISIBLE) {
                AvatarLoader.slideOut(tagFromClickedView.expandableContainer, adapter.slideListener)

                if (tagFromClickedView.contactInitials != null) {
                    // Set the text view content description when clicking to collapse the
                    // cell
                    tagFromClickedView.contactInitials
                        .contentDescription = adapter.getStringFrom(
                        R.string.phone_collapsed_cell_contdesc)
                }
                if (tagFromClickedView.playButton != null) {
                    tagFromClickedView.playButton.visibility = View.VISIBLE
                }
                if (tagFromClickedView.messageLabel != null) {
                    tagFromClickedView.messageLabel.maxLines = 1
                }
                // The collapsed time text is restored only if the container was visible.
                holder.timeLabel.text = text
            }
            // State is cleared even when the container was already hidden, so the next click
            // expands afresh.
            adapter.expandedPosition = -1
            adapter.expandedContainer = null
            adapter.expandedMessageLabel = null
            adapter.expandedMessageView = null
        } else {
            // Some other cell was expanded, collapse it
            if (adapter.expandedContainer?.visibility == View.VISIBLE) {
                val container = adapter.expandedContainer
                if (container != null) {
                    AvatarLoader.slideOut(container, adapter.slideListener)
                }

                // Set the text view content description when clicking to collapse the
                // cell
                adapter.expandedNameLabel?.contentDescription =
                    adapter.context.getString(R.string.phone_collapsed_cell_contdesc)

                // This restores the play button that was hidden when that row expanded.
                adapter.expandedMessageView?.visibility = View.VISIBLE

                adapter.expandedMessageLabel?.maxLines = 1
            }

            // Display the expandable container
            if (tagFromClickedView.expandableContainer != null &&
                tagFromClickedView.expandableContainer.visibility != View.VISIBLE) {
                AvatarLoader.slideIn(tagFromClickedView.expandableContainer, adapter.slideListener)
                // The host is told only when the row actually slides in.
                adapter.host.onItemExpanded(itemId)

                // Hide the play button which exists outside the expandable container
                if (tagFromClickedView.playButton != null) {
                    tagFromClickedView.playButton.visibility = View.GONE
                }
                // These fields must be set together, because the next click reads them to collapse
                // this row.
                adapter.expandedPosition = tagFromClickedView.position
                adapter.expandedMessageView = tagFromClickedView.playButton
                adapter.expandedContainer = tagFromClickedView.expandableContainer
                adapter.expandedNameLabel = tagFromClickedView.contactInitials
                if (tagFromClickedView.contactInitials != null) {
                    // Set the text view content description when clicking to expand the cell
                    tagFromClickedView.contactInitials
                        .contentDescription = adapter.context.getString(
                        R.string.phone_expanded_cell_contdesc)
                }
                if (tagFromClickedView.messageLabel != null) {
                    // This lifts the line limit so the full message shows; collapsing sets it back
                    // to 1.
                    tagFromClickedView.messageLabel.maxLines = Integer.MAX_VALUE
                }
                adapter.expandedMessageLabel = tagFromClickedView.messageLabel
                holder.timeLabel.text = expandedText
            }
        }
    }
}
