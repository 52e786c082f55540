/*
 * Compound row made of a checkbox, a title, a subtitle, an optional icon and a divider, inflated
 * from text_and_checkbox_view into this RelativeLayout. It can be built from XML attributes or
 * from code, and both constructors look up the same child views before any setter runs. The
 * checked state lives only in the inner CheckBox, and every Checkable method delegates to it.
 * Click listeners go to the clickable-area child rather than to this view.
 */
package com.cysadex.common.frontend

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.TaggedLogger

class TextAndCheckboxView : RelativeLayout, Checkable {

    private val checkBox: CheckBox
    private val titleView: TextView
    private val subtitleView: TextView
    private val iconView: ImageView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below can find them.
        View.inflate(context, R.layout.text_and_checkbox_view, this)

        checkBox = findViewById(R.id.checkbox)
        titleView = findViewById(R.id.checkbox_title)
        subtitleView = findViewById(R.id.checkbox_subtitle)
        iconView = findViewById(R.id.checkbox_icon)

        // Reads only checked, title and subtitle. The XML path sets no icon and leaves the divider
        // as the layout defines it. The array is recycled only after all reads are done.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TextAndCheckboxView)

        checkBox.isChecked = ta.getBoolean(R.styleable.TextAndCheckboxView_checked, false)
        setCheckboxTitle(ta.getString(R.styleable.TextAndCheckboxView_checkboxTitleString))
        setCheckboxSubtitle(ta
                .getString(R.styleable.TextAndCheckboxView_checkboxSubtitleString))

        ta.recycle()
    }

    constructor(context: Context, checkboxTitleString: String,
                checkboxSubtitleString: String, checkboxIconDrawable: Drawable,
                showDivider: Boolean) : super(context) {
        View.inflate(context, R.layout.text_and_checkbox_view, this)
        checkBox = findViewById(R.id.checkbox)
        titleView = findViewById(R.id.checkbox_title)
        subtitleView = findViewById(R.id.checkbox_subtitle)
        iconView = findViewById(R.id.checkbox_icon)

        setCheckboxTitle(checkboxTitleString)
        setCheckboxSubtitle(checkboxSubtitleString)
        setCheckboxIcon(checkboxIconDrawable)
        if (!showDivider) {
            val divider = findViewById<View>(R.id.checkbox_divider)
            divider.visibility = View.GONE
        }
    }

    /**
     * A null argument changes nothing, so the view keeps the content and visibility it was
     * inflated with. A non-null argument is set and shown. The title and subtitle setters follow
     * the same rule.
     */
    private fun setCheckboxIcon(icon: Drawable?) {
        if (icon != null) {
            iconView.setImageDrawable(icon)
            iconView.visibility = View.VISIBLE
        }
    }

    private fun setCheckboxSubtitle(subtitle: String?) {
        if (subtitle != null) {
            subtitleView.text = subtitle
            subtitleView.visibility = View.VISIBLE
        }
    }

    private fun setCheckboxTitle(title: String?) {
        if (title != null) {
            titleView.text = title
            titleView.visibility = View.VISIBLE
        }
    }

    override fun isChecked(): Boolean {
        return checkBox.isChecked
    }

    override fun setChecked(checked: Boolean) {
        checkBox.isChecked = checked
    }

    override fun toggle() {
        checkBox.toggle()
    }

    /**
     * Sends the listener to the checkbox_clickable_area child instead of this view. Passing null
     * clears that child's listener.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        findViewById<View>(R.id.checkbox_clickable_area).setOnClickListener(listener)
    }

    companion object {
        private val TAG = TextAndCheckboxView::class.java
        private val logger = TaggedLogger(TAG)
    }
}
