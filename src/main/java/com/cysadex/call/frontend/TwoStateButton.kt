/*
 * A button that keeps a checked state, flips it on every click before normal click handling, and
 * pushes the resulting drawable state to its compound drawables and background so they can draw
 * checked and unchecked looks. An optional callback runs after each click.
 */
package com.cysadex.call.frontend

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatButton

class TwoStateButton(context: Context, attrs: AttributeSet?) :
    AppCompatButton(context, attrs), Checkable {

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }

    private var checked = false

    /**
     * Listener notifying that the button has been clicked and handled
     */
    private var postClickCallback: () -> Unit = {}

    init {
        isClickable = true
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val drawableState = getDrawableState()
        for (drawable in compoundDrawables) {
            drawable?.setState(drawableState)
        }
        background?.setState(drawableState)
    }

    override fun isChecked() = checked

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves one extra slot so that state_checked can be merged in when the button is
        // checked.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (checked) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun performClick(): Boolean {
        toggle()
        // Toggling first means click listeners already see the new state, and the post-click
        // callback runs after them.
        val handled = super.performClick()
        postClickCallback()
        return handled
    }

    override fun setChecked(checked: Boolean) {
        // Only a real change triggers a drawable state refresh.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        isChecked = !checked
    }

    fun setOnPostButtonClicked(callback: () -> Unit) {
        postClickCallback = callback
    }

}
