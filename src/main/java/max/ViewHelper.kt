package max

import android.view.View

/** Visibility helpers for views and screens. */
object ViewHelper {
    /** Shows the view, or hides it as GONE so it takes no space. */
    @JvmStatic
    fun setShown(view: View, shown: Boolean) {
        view.visibility = if (shown) View.VISIBLE else View.GONE
    }

    /** Fades the view in, or fades it out and then sets it GONE. */
    @JvmStatic
    fun animateVisibility(view: View, shown: Boolean) {
        view.animate().cancel()
        if (shown) {
            if (view.visibility != View.VISIBLE) {
                view.alpha = 0f
                view.visibility = View.VISIBLE
            }
            view.animate().alpha(1f)
        } else {
            view.animate().alpha(0f).withEndAction { view.visibility = View.GONE }
        }
    }
}
