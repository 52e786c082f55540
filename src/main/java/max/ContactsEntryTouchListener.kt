package max

import android.view.MotionEvent
import android.view.View
import com.cysadex.im.frontend.ContactsEntryTextView

class ContactsEntryTouchListener(val owner: BaseContactFragment) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // True only while the entry refreshes during this touch.
        owner.touchInProgress = true
        (view as ContactsEntryTextView).backspaceCount = 0
        owner.refreshEntry(false)
        view.clearFocus()
        owner.touchInProgress = false
        // Returning false lets the view still handle the touch.
        return false
    }
}
