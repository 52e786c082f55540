package max

import android.view.View
import android.view.inputmethod.InputMethodManager

/** Hides the keyboard when the rating comment box loses focus. Holds no state. */
class CommentFocusChangeListener private constructor() : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            view.context.getSystemService(InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    companion object {
        @JvmField
        val instance = CommentFocusChangeListener()
    }
}
