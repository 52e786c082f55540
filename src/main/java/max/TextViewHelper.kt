package max

import android.graphics.Typeface
import android.widget.TextView

/**
 * Shared styling for text views.
 */
object TextViewHelper {
    /** Styles a section title: bold, in the text's own size. */
    @JvmStatic
    fun applyTitleStyle(textView: TextView) {
        textView.setTypeface(textView.typeface, Typeface.BOLD)
    }
}
