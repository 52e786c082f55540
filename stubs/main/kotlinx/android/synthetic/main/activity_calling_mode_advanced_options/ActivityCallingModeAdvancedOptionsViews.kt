// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which no Maven
// artifact provides: the view properties of layout activity_calling_mode_advanced_options that the app's code uses, each one a
// findViewById on the activity, or on the fragment's view.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_calling_mode_advanced_options

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Each access here runs a new findViewById, whereas the Kotlin Android Extensions plugin keeps
 * found views in a per-activity or per-fragment cache, so every use of these properties costs a
 * fresh lookup.
 */
val android.app.Activity.callbackNumbersSetting: android.view.View
    get() = findViewById(R.id.callbackNumbersSetting)

/**
 * Through requireView() this throws IllegalStateException when the fragment has no view, whereas
 * the plugin's lookup gives null then.
 */
val androidx.fragment.app.Fragment.callbackNumbersSetting: android.view.View
    get() = requireView().findViewById(R.id.callbackNumbersSetting)

val android.app.Activity.callingModeAdvancedOptionsAsk: android.widget.RadioButton
    get() = findViewById(R.id.callingModeAdvancedOptionsAsk)

val androidx.fragment.app.Fragment.callingModeAdvancedOptionsAsk: android.widget.RadioButton
    get() = requireView().findViewById(R.id.callingModeAdvancedOptionsAsk)

val android.app.Activity.callingModeAdvancedOptionsCallback: android.widget.RadioButton
    get() = findViewById(R.id.callingModeAdvancedOptionsCallback)

val androidx.fragment.app.Fragment.callingModeAdvancedOptionsCallback: android.widget.RadioButton
    get() = requireView().findViewById(R.id.callingModeAdvancedOptionsCallback)

val android.app.Activity.callingModeAdvancedOptionsCallbackAllowedWrapper: android.widget.LinearLayout
    get() = findViewById(R.id.callingModeAdvancedOptionsCallbackAllowedWrapper)

val androidx.fragment.app.Fragment.callingModeAdvancedOptionsCallbackAllowedWrapper: android.widget.LinearLayout
    get() = requireView().findViewById(R.id.callingModeAdvancedOptionsCallbackAllowedWrapper)

val android.app.Activity.callingModeAdvancedOptionsDescription: android.widget.TextView
    get() = findViewById(R.id.callingModeAdvancedOptionsDescription)

val androidx.fragment.app.Fragment.callingModeAdvancedOptionsDescription: android.widget.TextView
    get() = requireView().findViewById(R.id.callingModeAdvancedOptionsDescription)

val android.app.Activity.callingModeAdvancedOptionsMobile: android.widget.RadioButton
    get() = findViewById(R.id.callingModeAdvancedOptionsMobile)

val androidx.fragment.app.Fragment.callingModeAdvancedOptionsMobile: android.widget.RadioButton
    get() = requireView().findViewById(R.id.callingModeAdvancedOptionsMobile)

val android.app.Activity.callingModeAdvancedOptionsRadioButtonsAndHeadingWrapper: android.widget.LinearLayout
    get() = findViewById(R.id.callingModeAdvancedOptionsRadioButtonsAndHeadingWrapper)

val androidx.fragment.app.Fragment.callingModeAdvancedOptionsRadioButtonsAndHeadingWrapper: android.widget.LinearLayout
    get() = requireView().findViewById(R.id.callingModeAdvancedOptionsRadioButtonsAndHeadingWrapper)

val android.app.Activity.callingModeAdvancedOptionsToolbar: com.cysadex.common.frontend.MaxToolbar
    get() = findViewById(R.id.callingModeAdvancedOptionsToolbar)

val androidx.fragment.app.Fragment.callingModeAdvancedOptionsToolbar: com.cysadex.common.frontend.MaxToolbar
    get() = requireView().findViewById(R.id.callingModeAdvancedOptionsToolbar)

val android.app.Activity.callingModeAdvancedOptionsVoip: android.widget.RadioButton
    get() = findViewById(R.id.callingModeAdvancedOptionsVoip)

val androidx.fragment.app.Fragment.callingModeAdvancedOptionsVoip: android.widget.RadioButton
    get() = requireView().findViewById(R.id.callingModeAdvancedOptionsVoip)

val android.app.Activity.defaultCallbackNumberSetting: android.view.View
    get() = findViewById(R.id.defaultCallbackNumberSetting)

val androidx.fragment.app.Fragment.defaultCallbackNumberSetting: android.view.View
    get() = requireView().findViewById(R.id.defaultCallbackNumberSetting)
