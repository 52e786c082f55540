/*
 * Runs a 200 ms height animation on a row's dropdown view. Both functions set layoutParams.height
 * from interpolatedTime inside an anonymous Animation and call requestLayout on every frame.
 * expand first measures the view to find its target height, while collapse starts from the height
 * of the last measure.
 */
package max

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

/** Height animations that open and close the dropdown of a call history row. */
object PhoneStatusUtils {
    private const val DURATION_MS = 200L

    /** Shrinks view to no height, then hides it. */
    @JvmStatic
    fun collapse(view: View) {
        // This is the height from the last measure pass. A view that was never measured gives 0
        // and stays at 0 height until it is hidden.
        val startHeight = view.measuredHeight
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // On the final frame the view is hidden instead of being set to 0, so it takes no
                // layout space. Example: startHeight 200 at time 0.25 gives 200-50 = 150.
                if (interpolatedTime >= 1f) {
                    view.visibility = View.GONE
                } else {
                    view.layoutParams.height = startHeight - (startHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            // Reports that the animation resizes the view.
            override fun willChangeBounds() = true
        }
        animation.duration = DURATION_MS
        view.startAnimation(animation)
    }

    /** Shows view and grows it from no height to its wrapped height; listener hears the animation. */
    @JvmStatic
    fun expand(view: View, listener: Animation.AnimationListener?) {
        // The view is measured against the parent's width when the parent has one, so wrapped
        // content gets its real height. Otherwise the width is unconstrained.
        val parentWidth = (view.parent as? View)?.width ?: 0
        val widthSpec = if (parentWidth > 0) View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
            else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val targetHeight = view.measuredHeight
        // The height is set to 1 pixel before the view becomes visible, and the frames below also
        // keep it at 1 or more.
        view.layoutParams.height = 1
        view.visibility = View.VISIBLE
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Example: targetHeight 120 at time 0.5 gives 60, and at time 0 gives 1. The last
                // frame switches to WRAP_CONTENT so the view can follow later changes in its
                // content.
                view.layoutParams.height = if (interpolatedTime >= 1f) ViewGroup.LayoutParams.WRAP_CONTENT
                    else (targetHeight * interpolatedTime).toInt().coerceAtLeast(1)
                view.requestLayout()
            }

            override fun willChangeBounds() = true
        }
        animation.duration = DURATION_MS
        animation.setAnimationListener(listener)
        view.startAnimation(animation)
    }
}
