// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which no Maven
// artifact provides: the view properties of layout videomail_player that the app's code uses, each one a
// findViewById on the activity, or on the fragment's view.
@file:Suppress("unused")

package kotlinx.android.synthetic.main.videomail_player

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

val android.app.Activity.videoView: android.widget.VideoView
    get() = findViewById(R.id.videoView)

val androidx.fragment.app.Fragment.videoView: android.widget.VideoView
    get() = requireView().findViewById(R.id.videoView)

val android.app.Activity.videomailToolbar: com.cysadex.common.frontend.MaxToolbar
    get() = findViewById(R.id.videomailToolbar)

val androidx.fragment.app.Fragment.videomailToolbar: com.cysadex.common.frontend.MaxToolbar
    get() = requireView().findViewById(R.id.videomailToolbar)
