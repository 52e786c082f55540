/*
 * Inflates a title and summary layout into this LinearLayout and keeps both text views for later
 * updates. Enabling or disabling the row recolours both texts together, and setSummary hides the
 * summary while no number is given.
 */
package com.cysadex.callmanager.frontend

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.TextLinkUtils

/**
 * This view displays the user's forwarding number. This can be enabled or disabled.
 */

class CallManagerForwardingNumberView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private val titleView: TextView
    private val summaryView: TextView
    var forwardingNumber: String? = null

    init {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.call_manager_forwarding_number, this, true)

        titleView = layout.findViewById(R.id.forwarding_number_title)
        summaryView = layout.findViewById(R.id.forwarding_number_summary)
    }

    /**
     * Override to also enable/disable the title and summary views.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Both texts are passed so their colours follow the row's enabled state as a pair.
        TextLinkUtils.applyTextColors(enabled, titleView, summaryView)
    }

    fun setSummary(number: String?) {
        // INVISIBLE keeps the summary's space, so the row height does not change when the number
        // is null or empty.
        if(number == null || number.isEmpty()) {
            summaryView.visibility = INVISIBLE
        } else {
            summaryView.text = number
            summaryView.visibility = VISIBLE
        }
    }
}
