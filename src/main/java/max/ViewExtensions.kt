package max

import android.view.View

/**
 * Shows the view, or hides it without leaving a gap (GONE), as IMAdapter's setTextOrHide does.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
