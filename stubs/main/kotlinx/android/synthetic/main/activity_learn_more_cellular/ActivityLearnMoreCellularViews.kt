// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which no Maven
// artifact provides: the view properties of layout activity_learn_more_cellular that the app's code uses, each one a
// findViewById on the activity, or on the fragment's view.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.activity_learn_more_cellular

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

val android.app.Activity.learnMoreCellularOutgoingText: android.widget.TextView
    get() = findViewById(R.id.learnMoreCellularOutgoingText)

val androidx.fragment.app.Fragment.learnMoreCellularOutgoingText: android.widget.TextView
    get() = requireView().findViewById(R.id.learnMoreCellularOutgoingText)

val android.app.Activity.learnMoreCellularToolbar: com.cysadex.common.frontend.MaxToolbar
    get() = findViewById(R.id.learnMoreCellularToolbar)

val androidx.fragment.app.Fragment.learnMoreCellularToolbar: com.cysadex.common.frontend.MaxToolbar
    get() = requireView().findViewById(R.id.learnMoreCellularToolbar)
