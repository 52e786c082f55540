package com.cysadex.callmanager.frontend

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.TaggedLogger

/**
 * The BCM Allow Priority Callers option. This consists of a title, and a tick box.
 */
class BCMAllowPriorityCallersView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs), View.OnClickListener {

    private val titleView: TextView
    private val checkBox: CheckBox

    init {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.bcm_allow_priority_callers, this, true)

        // Store hold of views we'll need to use later
        titleView = layout.findViewById(R.id.bcm_allow_priority_callers_title)
        checkBox = layout.findViewById(R.id.bcm_allow_priority_callers_checkbox)

        setOnClickListener(this)
    }

    private fun updatePriorityCallersList() {
        // Runs only while attached. The cast throws if there is no ViewGroup parent, and the list
        // is looked up among this view's siblings, so a missing list throws too.
        val parent = parent as ViewGroup
        val priorityCallersList: View = parent.findViewById(R.id.bcm_priority_callers_list)
        priorityCallersList.isEnabled = checkBox.isChecked
    }

    override fun onClick(view: View) {
        // Toggle first so the list is enabled or disabled from the new checked state.
        checkBox.toggle()
        updatePriorityCallersList()
    }

    /**
     * Set whether the priority caller list is enabled.
     */
    fun setChecked(checked: Boolean) {
        checkBox.isChecked = checked
        // This also needs a parent, so calling setChecked before the view is attached throws.
        updatePriorityCallersList()
    }

    /**
     * Override to also disable the checkbox, and to enable/disable the title view.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        checkBox.isEnabled = enabled
        // Only the checkbox and title follow the enabled state here; the list keeps whatever the
        // checkbox last set.
        if (enabled) {
            titleView.setTextAppearance(R.style.CP_RowText_Large)
        } else {
            titleView.setTextAppearance(R.style.CP_RowText_Large_Disabled)
        }
    }

    companion object {
        private val logger = TaggedLogger(BCMAllowPriorityCallersView::class.java)
    }
}
