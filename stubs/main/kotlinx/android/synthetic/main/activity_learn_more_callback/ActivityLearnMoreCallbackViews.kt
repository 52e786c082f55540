// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which no Maven
// artifact provides: the view properties of layout activity_learn_more_callback that the app's code uses, each one a
// findViewById on the activity, or on the fragment's view.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_learn_more_callback

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

val android.app.Activity.learnMoreCallbackContent: android.widget.TextView
    get() = findViewById(R.id.learnMoreCallbackContent)

val androidx.fragment.app.Fragment.learnMoreCallbackContent: android.widget.TextView
    get() = requireView().findViewById(R.id.learnMoreCallbackContent)

val android.app.Activity.learnMoreCallbackToolbar: com.cysadex.common.frontend.MaxToolbar
    get() = findViewById(R.id.learnMoreCallbackToolbar)

val androidx.fragment.app.Fragment.learnMoreCallbackToolbar: com.cysadex.common.frontend.MaxToolbar
    get() = requireView().findViewById(R.id.learnMoreCallbackToolbar)
