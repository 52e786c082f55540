package max

import android.view.KeyEvent
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment

/** On the keyboard's Done action the comment box gives up focus, which hides the keyboard. */
class CommentEditorActionListener(private val fragment: Fragment) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE || !fragment.isAdded) {
            return false
        }
        view.clearFocus()
        return true
    }
}
