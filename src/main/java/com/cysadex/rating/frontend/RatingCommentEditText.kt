package com.cysadex.rating.frontend

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import max.RatingCommentListener

/**
 * [RatingCommentEditText] extends an EditText so that it can handle the
 * back key press while the keyboard is showing, and tell a listener about it.
 */
class RatingCommentEditText : AppCompatEditText {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    /**
     * Holds at most one listener; setting a new one replaces the old.
     */
    private var imeBackListener: RatingCommentListener? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {

        // Only the key-up of Back notifies the listener, so one press triggers it once, not twice.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            imeBackListener?.onCommentEditTextReady(this)
        }

        // The default handling still runs, so the listener only observes the key press.
        return super.onKeyPreIme(keyCode, event)
    }

    fun setOnEditTextImeBackListener(listener: RatingCommentListener) {
        imeBackListener = listener
    }
}
