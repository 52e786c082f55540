/*
 * On touch, resets the backspace count, unhighlights the last recipient and clears focus while
 * suppressFocusCommit is set; returning false lets the view still handle the touch.
 */
package max

import android.view.MotionEvent
import android.view.View
import com.cysadex.im.frontend.ContactsEntryTextView

class ContactsEntryTouchListener(val owner: SelectContactsBarFragment) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        owner.suppressFocusCommit = true
        (view as ContactsEntryTextView).backspaceCount = 0
        owner.highlightLastRecipient(false)
        view.clearFocus()
        owner.suppressFocusCommit = false
        return false
    }
}
