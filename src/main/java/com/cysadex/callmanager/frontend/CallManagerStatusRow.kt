/*
 * Builds one selectable call manager row with an icon, a status label and a radio button, filled
 * from XML attributes with fallbacks to the available profile's text and icon. Tapping an enabled
 * row broadcasts the row's profile name and records an analytics event. It does not check its own
 * radio button, so selection must be set from outside through setSelected. Disabled rows grey
 * their label and answer taps with a toast.
 */
package com.cysadex.callmanager.frontend

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AnalyticsTracker
import max.BroadcastSender
import org.koin.core.component.KoinComponent
import max.TaggedLogger
import max.Toaster

/**
 * Represents a possible status the user can set for the call manager, along with options for
 * setting the title, icon, and profile name.
 */
class CallManagerStatusRow(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs), View.OnClickListener, KoinComponent {

    private val statusText: TextView
    private val radioButton: RadioButton
    private val iconView: ImageView
    /**
     * Read from attribute index 1 during construction. It stays null when that attribute is not
     * set, and is then sent as null in the broadcast and the analytics event.
     */
    private var profileName: String? = null

    init {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.call_manager_status_row, this, true)

        // Store hold of views we'll need to use later
        statusText = layout.findViewById(R.id.call_manager_status_text)
        radioButton = layout.findViewById(R.id.call_manager_status_radio_button)
        iconView = layout.findViewById(R.id.call_manager_icon)


        // Indices are those of the attributes within R.styleable.CallManagerStatusRow
        val array = getContext().obtainStyledAttributes(attrs, R.styleable.CallManagerStatusRow)
        try {
            // Index 2 gives the label and index 0 the icon. A missing attribute falls back to the
            // available profile's string and drawable.
            statusText.setText(array.getResourceId(
                    2,
                    R.string.call_manager_profile_available))
            iconView.setImageResource(array.getResourceId(
                    0,
                    R.drawable.cm_available))
            profileName = array.getString(1)
            // Register for clicks
            val table = findViewById<View>(R.id.call_manager_status_row)
            table.isClickable = true
            table.setOnClickListener(this)
        } finally {
            // Recycled in finally so the TypedArray is handed back for reuse even if a lookup
            // throws.
            array.recycle()
        }
    }

    override fun onClick(view: View) {
        // The radio button's enabled flag, set through setEnabled, decides between broadcasting
        // the choice and refusing it.
        if (radioButton.isEnabled) {
            logger.logUser("Selected profile: $profileName")
            val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.USER_CHANGED_CALL_MANAGER")
            intent.putExtra("CallManagerProfileName", profileName)
            getKoin().get<BroadcastSender>().sendBroadcast(intent)

            getKoin().get<AnalyticsTracker>()
                .sendEventWithParam("Call Manager change", "Call Manager status", profileName)
        } else {
            logger.logUser("Ignore click on disabled row")
            // A tap on a disabled row tells the user that a forwarding number is needed first.
            Toaster(context).showToastById(R.string.call_manager_forwarding_number_required)
        }
    }

    /**
     * Override to also enable or disable the radio button, and set the colours of the status text.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        radioButton.isEnabled = enabled
        statusText.isEnabled = enabled
        val textColor: Int
        if (enabled) {
            textColor = context.getColor(R.color.TEXT_COLOR_PRIMARY)
        } else {
            textColor = context.getColor(R.color.TEXT_COLOR_DISABLED)
        }
        statusText.setTextColor(textColor)
    }

    /**
     * Set whether the row is selected.
     */
    override fun setSelected(selected: Boolean) {
        // Only the radio button is checked. super.setSelected is not called, so the row's own
        // selected state stays unchanged.
        radioButton.isChecked = selected
    }

    companion object {
        private val logger = TaggedLogger(CallManagerStatusRow::class.java)
    }
}
