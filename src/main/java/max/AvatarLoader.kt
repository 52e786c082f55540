/*
 * Helpers for list rows: one sets a view's selected state, and two animate a view's height open or
 * closed over 200 ms. slideIn and slideOut share animateHeight, which drives the layout height
 * frame by frame. It calls the listener's start hook before the animation and its end hook after
 * the view's final state is set. Both slides leave the height as WRAP_CONTENT when they finish.
 */
package max

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

/** View helpers for list rows: selected state and sliding a container open or closed. */
object AvatarLoader {
    private const val SLIDE_MS = 200L

    fun setSelected(view: View?, selected: Boolean) {
        view?.isSelected = selected
    }

    /** Expands [view] from no height to its measured height, then leaves it wrapping its content. */
    fun slideIn(view: View, listener: SlideListener) {
        // Measuring at the parent's exact width gives the height the content will wrap to. With no
        // parent width, the width is left unconstrained.
        val width = (view.parent as? View)?.width ?: 0
        view.measure(
            if (width > 0) View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val target = view.measuredHeight
        // The height is set to 0 before the view becomes visible, so it does not appear at full
        // size for a frame.
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        animateHeight(view, 0, target, listener) {
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.requestLayout()
        }
    }

    /** Collapses [view] to no height, then hides it. */
    fun slideOut(view: View, listener: SlideListener) {
        animateHeight(view, view.height, 0, listener) {
            view.visibility = View.GONE
            // Resetting to WRAP_CONTENT keeps the hidden view from being stuck at height 0.
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.requestLayout()
        }
    }

    private fun animateHeight(view: View, from: Int, to: Int, listener: SlideListener, done: () -> Unit) {
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = SLIDE_MS
        animator.addUpdateListener {
            view.layoutParams.height = it.animatedValue as Int
            view.requestLayout()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The final state is set before onSlideEnd, so the listener sees the finished
                // layout.
                done()
                listener.onSlideEnd()
            }
        })
        listener.onSlideStart()
        animator.start()
    }
}
