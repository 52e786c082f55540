package com.cysadex.settings.frontend

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.checkbox_settings_view.view.*
import max.StringUtils

class CheckboxSettingsView(context: Context, attrs: AttributeSet) : SettingsView(context, attrs) {
    enum class CheckboxState {
        CLEAR, CHECKED, GONE
    }

    // Does nothing
    fun setAutoChecking(autoChecking: Boolean) {

    }

    override val layoutResource: Int
        get() = R.layout.checkbox_settings_view

    private fun setupInitialCheckedState(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckboxSettingsView)
        // Attribute index 0 defaults to GONE. A value outside 0..2 makes values()[] throw.
        val stateOrdinal = typedArray.getInt(0, CheckboxState.GONE.ordinal)
        setCheckBox(CheckboxState.values()[stateOrdinal])
        typedArray.recycle()
    }

    val isChecked: Boolean
        get() = checkbox.isChecked

    private fun setCheckBox(checkboxEnum: CheckboxState) {
        if (checkboxEnum == CheckboxState.GONE) {
            checkbox.visibility = View.GONE
        } else {
            checkbox.visibility = View.VISIBLE
            // Only CHECKED ticks the box, and CLEAR unticks it.
            checkbox.isChecked = checkboxEnum == CheckboxState.CHECKED
        }
    }

    fun setCheckboxClickListener(listener: OnClickListener) {
        checkbox.setOnClickListener(listener)
    }

    fun setChecked(value: Boolean) {
        setCheckBox(if (value) CheckboxState.CHECKED else CheckboxState.CLEAR)
    }


    override fun setOnClickListener(m: OnClickListener?) {
        // Every row click toggles the checkbox first. It then forwards to m with the row view, not
        // the checkbox, as the source. A row that is not clickable (disabled) stays so.
        val clickable = isClickable
        super.setOnClickListener { //Clicking anywhere in the setting's whole row clicks the checkbox in the setting.
            checkbox.performClick()

            m?.onClick(this)
        }
        isClickable = clickable
    }

    companion object {
        init {
            // Builds the logging tag for this class
            val simpleName = CheckboxSettingsView::class.java.simpleName
            SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
            val tag = simpleName + ""
            if (Build.VERSION.SDK_INT <= 25) {
                StringUtils.truncate(tag, 23)
            }
        }
    }

    init {
        setupInitialCheckedState(attrs)

        // Installs the row wrapper even when no caller sets a listener, so the row toggles the
        // checkbox from the start.
        setOnClickListener(null as OnClickListener?)
    }
}
