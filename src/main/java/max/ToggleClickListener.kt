package max

import android.view.View
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class ToggleClickListener(
    private val cellHolder: ContactsFragment,
    private val collapsedText: String,
    private val expandedText: String) : View.OnClickListener
{
    override fun onClick(view: View) {
        val viewParent = view.parent as View
        // The clicked view's parent must carry a ContactsFragment.ViewHolder as its tag, or this
        // throws.
        val parentHolder = (viewParent.tag as? ContactsFragment.ViewHolder)!!

        // At most one cell is expanded at a time, and expandedCorrelator -1 means none. Clicking
        // the expanded cell collapses it.
        if (cellHolder.expandedCorrelator == parentHolder.correlator)
        {
            if (parentHolder.closedLayout!!.visibility ==
                View.VISIBLE)
            {
                PhoneStatusUtils.collapse(parentHolder.closedLayout!!)
                parentHolder.dropdownLayout!!.visibility = View.VISIBLE
                parentHolder.detailLabel!!.text = collapsedText
                parentHolder.initialsLabel!!.contentDescription = cellHolder.context.getString(R.string.phone_collapsed_cell_contdesc)
            }
            // Only un-expand the child.
            cellHolder.expandedLayout = null
            cellHolder.expandedCorrelator = -1
        }
        else
        {
            // Clicking a different cell first collapses the previously expanded one and restores
            // its title from pendingNumber.
            if (cellHolder.expandedLayout != null &&
                cellHolder.expandedLayout!!.visibility ==
                View.VISIBLE)
            {
                PhoneStatusUtils.collapse(cellHolder.expandedLayout!!)
                cellHolder.expandedButton!!.visibility = View.VISIBLE
                cellHolder.expandedTitle!!.text = cellHolder.pendingNumber
                cellHolder.expandedInitials!!.contentDescription = cellHolder.context.getString(R.string.phone_collapsed_cell_contdesc)
            }

            // What we are clicking on is the closed layout that
            // has the child in it.
            if (parentHolder.closedLayout!!.visibility !=
                View.VISIBLE)
            {
                PhoneStatusUtils.expand(parentHolder.closedLayout!!, null)
                parentHolder.initialsLabel!!.contentDescription = cellHolder.context.getString(R.string.phone_expanded_cell_contdesc)
                parentHolder.dropdownLayout!!.visibility = View.GONE
                cellHolder.expandedTitle = parentHolder.detailLabel
                cellHolder.expandedCorrelator = parentHolder.correlator
                cellHolder.expandedLayout = parentHolder.closedLayout
                cellHolder.expandedButton = parentHolder.dropdownLayout
                cellHolder.expandedInitials = parentHolder.initialsLabel

                // This cell's collapsed title is saved here, so it can be restored when another
                // cell is expanded later.
                cellHolder.pendingNumber = collapsedText
                parentHolder.detailLabel!!.text = expandedText
            }
        }
    }
}
