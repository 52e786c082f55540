// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which no Maven
// artifact provides: the view properties of layout dialer_activity that the app's code uses, each one a
// findViewById on the activity, or on the fragment's view.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.dialer_activity

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

val android.app.Activity.addButton: android.widget.Button
    get() = findViewById(R.id.addButton)

val androidx.fragment.app.Fragment.addButton: android.widget.Button
    get() = requireView().findViewById(R.id.addButton)

val android.app.Activity.callButton: android.widget.Button
    get() = findViewById(R.id.callButton)

val androidx.fragment.app.Fragment.callButton: android.widget.Button
    get() = requireView().findViewById(R.id.callButton)

val android.app.Activity.deleteButton: android.widget.Button
    get() = findViewById(R.id.deleteButton)

val androidx.fragment.app.Fragment.deleteButton: android.widget.Button
    get() = requireView().findViewById(R.id.deleteButton)

val android.app.Activity.dialedNumberView: android.widget.EditText
    get() = findViewById(R.id.dialedNumberView)

val androidx.fragment.app.Fragment.dialedNumberView: android.widget.EditText
    get() = requireView().findViewById(R.id.dialedNumberView)

val android.app.Activity.sourceTextView: android.widget.TextView
    get() = findViewById(R.id.sourceTextView)

val androidx.fragment.app.Fragment.sourceTextView: android.widget.TextView
    get() = requireView().findViewById(R.id.sourceTextView)
