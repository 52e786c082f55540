package max

import android.content.Context
import androidx.fragment.app.Fragment

/** File picking for a chat screen: the fragment's context and the log used for the picked file. */
class FilePicker(val fragment: Fragment) {
    val context: Context
        get() = fragment.requireContext()

    companion object {
        @JvmField
        val logger = TaggedLogger(FilePicker::class.java)
    }
}
