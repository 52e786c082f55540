// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which no Maven
// artifact provides: the view properties of layout checkbox_settings_view that the app's code uses, each one a
// findViewById on the view it is called on.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.checkbox_settings_view.view

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

val android.view.View.checkbox: android.widget.CheckBox
    get() = findViewById(R.id.checkbox)
