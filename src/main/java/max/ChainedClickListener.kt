/*
 * Runs two click listeners in turn: the first always gets the fixed target view, the second gets
 * the clicked view.
 */
package max

import android.view.View

internal class ChainedClickListener(
    private val first: View.OnClickListener,
    private val target: View,
    private val second: View.OnClickListener
) : View.OnClickListener {
    override fun onClick(view: View?) {
        first.onClick(target)
        second.onClick(view)
    }
}
