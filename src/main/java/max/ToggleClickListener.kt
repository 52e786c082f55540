/*
 * Toggles call-log cells open and closed, with cellHolder remembering the one currently expanded.
 * It stores that cell's correlator, layout, button, labels and saved text. Clicking the expanded
 * cell collapses it and clears the correlator to -1. Clicking another cell first collapses the
 * remembered one and restores its text. It then expands the clicked cell and records it. The time
 * label switches between collapsedText and expandedText, and the accessibility description changes
 * to match.
 */
package max

import android.view.View
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class ToggleClickListener(
    private val cellHolder: CallLogAdapter,
    private val collapsedText: String,
    private val expandedText: String) : View.OnClickListener
{
    override fun onClick(view: View) {
        val viewParent = view.parent as View
        // The clicked view's parent must carry a CallLogAdapter.ViewHolder as its tag, or this
        // throws.
        val parentHolder = (viewParent.tag as? CallLogAdapter.ViewHolder)!!

        // Matching correlators mean the click is on the cell already recorded as expanded.
        if (cellHolder.expandedCorrelator == parentHolder.correlator)
        {
            if (parentHolder.dropdownLayout!!.visibility ==
                View.VISIBLE)
            {
                PhoneStatusUtils.collapse(parentHolder.dropdownLayout!!)
                parentHolder.callButtonImage!!.visibility = View.VISIBLE
                parentHolder.timeLabel!!.text = collapsedText
                parentHolder.initialsLabel!!.contentDescription = cellHolder.context.getString(R.string.phone_collapsed_cell_contdesc)
            }
            // Only un-expand the child.
            cellHolder.expandedLayout = null
            // -1 marks that no cell is expanded.
            cellHolder.expandedCorrelator = -1
        }
        else
        {
            // This restores the previously expanded cell, using the pendingNumber saved when that
            // cell was opened.
            if (cellHolder.expandedLayout != null &&
                cellHolder.expandedLayout!!.visibility ==
                View.VISIBLE)
            {
                PhoneStatusUtils.collapse(cellHolder.expandedLayout!!)
                cellHolder.expandedButton!!.visibility = View.VISIBLE
                cellHolder.expandedLabel!!.text = cellHolder.pendingNumber
                cellHolder.expandedInitials!!.contentDescription = cellHolder.context.getString(R.string.phone_collapsed_cell_contdesc)
            }

            // What we are clicking on is the closed layout that
            // has the child in it.
            if (parentHolder.dropdownLayout!!.visibility !=
                View.VISIBLE)
            {
                PhoneStatusUtils.expand(parentHolder.dropdownLayout!!, null)
                parentHolder.initialsLabel!!.contentDescription = cellHolder.context.getString(R.string.phone_expanded_cell_contdesc)
                parentHolder.callButtonImage!!.visibility = View.GONE
                // These references let a later click on another cell collapse this one.
                cellHolder.expandedLabel = parentHolder.timeLabel
                cellHolder.expandedCorrelator = parentHolder.correlator
                cellHolder.expandedLayout = parentHolder.dropdownLayout
                cellHolder.expandedButton = parentHolder.callButtonImage
                cellHolder.expandedInitials = parentHolder.initialsLabel

                // This keeps the collapsed text so it can be put back on this cell's label when a
                // different cell is opened.
                cellHolder.pendingNumber = collapsedText
                parentHolder.timeLabel!!.text = expandedText
            }
        }
    }
}
