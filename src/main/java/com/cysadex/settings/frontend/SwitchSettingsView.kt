/*
 * Builds a settings row with a switch. It supplies its own layout to SettingsView, sets the
 * switch's starting state from the SwitchSettingsView XML attribute, and makes a click on the row
 * toggle the switch.
 */
package com.cysadex.settings.frontend

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.text.SimpleDateFormat
import java.util.Locale
import max.CommonUtils
import max.StringUtils

class SwitchSettingsView(context: Context, attrs: AttributeSet) : SettingsView(context, attrs) {

    /**
     * Runs after SettingsView's init, which has already inflated the overridden layoutResource, so
     * the toggle view can be found.
     */
    init {
        setupInitialCheckedState(attrs)
    }

    private fun setupInitialCheckedState(attrs: AttributeSet) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SwitchSettingsView)
        setSwitch(attributes.getBoolean(0, false))
        attributes.recycle()
    }

    private fun setSwitch(checked: Boolean) {
        val switchButton = findViewById<SwitchCompat>(R.id.toggle)
        switchButton.isChecked = checked
    }

    fun setChecked(value: Boolean) {
        setSwitch(value)
    }

    override val layoutResource: Int
        get() = R.layout.switch_settings_view

    override fun setOnClickListener(clickListener: View.OnClickListener?) {
        // Whether or not a listener is given, the wrapper toggles the switch first and then calls
        // the listener with this row, so the listener sees the new checked state.
        super.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<SwitchCompat>(R.id.toggle).performClick()

                clickListener?.onClick(this@SwitchSettingsView)
            }
        })
    }

    companion object {
        init {
            // Builds a log tag from the class name; tags are limited to 23 characters up to API 25.
            val simpleName = SwitchSettingsView::class.java.simpleName
            SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
            val tag = CommonUtils.concat(simpleName, "")
            if (Build.VERSION.SDK_INT <= 25) {
                StringUtils.truncate(tag, 23)
            }
        }
    }
}
