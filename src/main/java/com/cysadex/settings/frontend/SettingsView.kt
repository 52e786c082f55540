/*
 * Provides a settings row with a title and a value, filled from XML attributes and changeable
 * through the name and value properties. Construction inflates the layout named by layoutResource,
 * moves its children into this RelativeLayout, and hides both text views until something is
 * assigned. It then applies the editable and enabled flags through updateState. Subclasses change
 * the layout by overriding layoutResource.
 */
package com.cysadex.settings.frontend

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.TaggedLogger
import max.ViewHelper

open class SettingsView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private var titleView: TextView? = null
    private var valueView: TextView? = null
    var hint = ""

    var name: String?
        get() = titleView?.text.toString()
        set(newName) {
            titleView?.text = newName
            titleView?.let { ViewHelper.setShown(it, true) }
        }

    var value: String? = ""
        set(newValue) {
            field = newValue
            // A null or empty value shows the hint instead, while the stored value stays as given:
            // value "" with hint "Not set" displays "Not set". Set the hint first, because
            // changing it later does not refresh the text.
            valueView?.text = if (newValue.isNullOrEmpty()) hint else newValue
            valueView?.let { ViewHelper.setShown(it, true) }
        }

    open val layoutResource: Int
        get() = R.layout.settings_view

    init {

        // In the layout editor nothing is inflated, so both text views stay null and the name and
        // value setters do nothing.
        if (!isInEditMode) {

            // layoutResource is read during construction, so an override must not rely on subclass
            // fields that are not yet set. Children are moved from index 0 until the inflated
            // group is empty.
            val child = (View.inflate(context, layoutResource, null) as? ViewGroup)!!
            while (child.childCount != 0) {
                val view = child.getChildAt(0)
                child.removeViewAt(0)
                addView(view)
            }

            titleView = findViewById(us.zoom.androidlib.R.id.title)
            valueView = findViewById(R.id.value)

            titleView?.let { ViewHelper.setShown(it, false) }
            valueView?.let { ViewHelper.setShown(it, false) }

            val attributes = context.obtainStyledAttributes(attrs, R.styleable.SettingsView)
            val name = attributes.getString(2) // Indices follow the attribute order of the SettingsView styleable.
            val value = attributes.getString(3)
            val enabled = attributes.getBoolean(1, true)
            val editable = attributes.getBoolean(0, true)

            if (name != null) {
                this.name = name
            }

            if (value != null) {
                this.value = value
            }

            updateState(editable, enabled)

            attributes.recycle()
        }
    }

    fun setItalic(useItalic: Boolean) {
        valueView?.let { it.setTypeface(it.typeface, if (useItalic) Typeface.ITALIC else Typeface.NORMAL) }
    }

    private fun setTitleColour(colorResource: Int) {
        titleView?.apply {
            setTextColor(this@SettingsView.context.getColor(colorResource))
        }
    }

    private fun setValueColour(colourResource: Int) {
        val valueTextView = valueView
        if (valueTextView != null) {
            valueTextView.setTextColor(context.getColor(colourResource))
        }
    }

    /**
     * Focus and clicks follow enabled alone. The row uses primary and secondary colours only when
     * it is both editable and enabled, and disabled colours otherwise.
     */
    open fun updateState(editable: Boolean, enabled: Boolean) {
        isFocusable = enabled
        isClickable = enabled

        if (editable) {
            if (enabled) {
                setTitleColour(R.color.TEXT_COLOR_PRIMARY)
                setValueColour(R.color.TEXT_COLOR_SECONDARY)
            } else {
                setTitleColour(R.color.TEXT_COLOR_DISABLED)
                setValueColour(R.color.TEXT_COLOR_DISABLED)
            }
        } else {
            setTitleColour(R.color.TEXT_COLOR_DISABLED)
            setValueColour(R.color.TEXT_COLOR_DISABLED)
        }
    }

    companion object {
        private val LOG = TaggedLogger(SettingsView::class.java)
    }
}
