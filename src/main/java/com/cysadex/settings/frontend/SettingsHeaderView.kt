/*
 * Inflates a header layout into this LinearLayout, styles its title text and sets the title from
 * the SettingsHeaderView XML attributes; setTitle can change the title afterwards.
 */
package com.cysadex.settings.frontend

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.TextViewHelper

class SettingsHeaderView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private lateinit var ourRootView: View
    private lateinit var titleView: TextView

    init {
        ourRootView = inflate(getContext(), R.layout.settings_header_view, this)

        titleView = ourRootView.findViewById(R.id.settings_header_view_title)

        TextViewHelper.applyTitleStyle(titleView)

        // Index 0 is the first attribute of the SettingsHeaderView styleable, and a missing value
        // gives null, which leaves the title empty.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.SettingsHeaderView)
        setTitle(attributes.getString(0))
        attributes.recycle()
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }
}
