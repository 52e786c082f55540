package max

import android.view.View

/**
 * Play button of a collapsed message row: expands the row through its cell listener, then starts
 * playback.
 */
class ExpandAndPlayClickListener(
    private val cellListener: View.OnClickListener,
    private val row: View,
    private val playListener: View.OnClickListener
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The row view, not the button, is passed so the cell listener reads the row's Tag.
        cellListener.onClick(row)
        playListener.onClick(v)
    }
}
