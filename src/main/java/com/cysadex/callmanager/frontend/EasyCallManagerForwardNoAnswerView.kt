package com.cysadex.callmanager.frontend

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.BroadcastSender
import org.koin.core.component.KoinComponent
import max.TaggedLogger

/**
 * The EasyCallManager forward no answer option. This consists of a title and a tick box.
 * Checking/unchecking it sends an intent with the new value.
 */
class EasyCallManagerForwardNoAnswerView(context: Context, attrs: AttributeSet?) :
        LinearLayout(context, attrs), KoinComponent {

    private val titleView: TextView
    private val checkBox: CheckBox

    init {
        val layout = LayoutInflater.from(context).inflate(R.layout.ecm_forward_no_answer, this, true)

        titleView = layout.findViewById(R.id.forward_no_answer_title)
        checkBox = layout.findViewById(R.id.forward_no_answer_checkbox)

        // Clicking broadcasts the new forward on no answer value and toggles the checkbox
        val onClickListener = View.OnClickListener {
            // The logged and sent value is the negation of the current state, which is the state
            // after the toggle below. If the toggle is moved before the broadcast, isChecked must
            // be sent un-negated.
            logger.logUser("Toggle 'Forward on " + "no answer' checkbox to: " + !checkBox.isChecked)
            val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.USER_CHANGED_CALL_MANAGER")
            intent.putExtra("EcmForwardNoAnswer", !checkBox.isChecked)
            getKoin().get<BroadcastSender>().sendBroadcast(intent)
            // The checkbox changes only after the broadcast, so the box and the sent value agree.
            checkBox.toggle()
        }

        setOnClickListener(onClickListener)
    }

    /**
     * Set whether the EasyCallManager forward on no answer feature is enabled.
     */
    fun setChecked(checked: Boolean) {
        // This only updates the box and sends no intent, so it can reflect state from elsewhere
        // without echoing a change back.
        checkBox.isChecked = checked
    }

    /**
     * Override to also disable the checkbox, and to enable/disable the title view.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A disabled view does not run its click listener on taps, so no intent is sent while
        // disabled.
        checkBox.isEnabled = enabled
        if (enabled) {
            titleView.setTextAppearance(R.style.CP_RowText_Large)
        } else {
            titleView.setTextAppearance(R.style.CP_RowText_Large_Disabled)
        }
    }

    companion object {
        private val logger = TaggedLogger(EasyCallManagerForwardNoAnswerView::class.java)
    }
}
