/*
 * A toggling image button: each click flips a private checked flag before the normal click
 * handling, and any change of that flag refreshes the drawable state, which then includes the
 * checked state and is copied to the background.
 */
package com.cysadex.call.frontend

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.Checkable
import max.BaseImageButton

/**
 * Extension of ImageButton with "checkable" button states
 * to support persistent (toggling) behavior
 */
class CheckableImageButton(context: Context, attrs: AttributeSet?) : BaseImageButton(context, attrs), Checkable {

    private var checked = false

    init {
        isClickable = true
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val drawableState = drawableState

        //
        // Update all state set drawables here --
        // in this case, just the background
        //
        val drawable: Drawable? = background
        // Only the background receives the new state; a view without a background is skipped.
        if (drawable != null) {
            drawable.state = drawableState
        }
    }

    override fun isChecked(): Boolean {
        return checked
    }

    /**
     * Asks super for one spare slot, so merging the single checked state cannot overflow the
     * array.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // add CHECKED_STATE_SET if checked
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun performClick(): Boolean {
        // Toggles before super, so click listeners already see the new checked value.
        toggle()
        return super.performClick()
    }

    override fun setChecked(checked: Boolean) {
        // An unchanged value skips the refresh, avoiding needless redraws.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        setChecked(!checked)
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(
                android.R.attr.state_checked
        )
    }

}
