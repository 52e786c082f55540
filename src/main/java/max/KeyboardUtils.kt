package max

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Hides the soft keyboard. */
object KeyboardUtils {

    /** Hides the keyboard shown for the activity's focused view, if any. */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        hideKeyboard(activity, activity.currentFocus)
    }

    /** Hides the keyboard shown for the given view (the activity's window when it is null). */
    @JvmStatic
    fun hideKeyboard(activity: Activity, view: View?) {
        val token = (view ?: activity.window.decorView).windowToken ?: return
        activity.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(token, 0)
    }

    @JvmStatic
    fun hideSoftKeyboard(activity: Activity) = hideKeyboard(activity)
}
