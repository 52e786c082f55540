package max

import android.widget.SeekBar

/**
 * Reports the start and the end of a user's drag on a seek bar, each with the bar's position as a
 * fraction of its maximum (0..1). Progress changes in between are not reported.
 */
class SeekBarChangeListener(
    private val onSeekStart: (Float) -> Any?,
    private val onSeekStop: (Float) -> Any?
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        onSeekStart(fraction(seekBar))
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        onSeekStop(fraction(seekBar))
    }

    private fun fraction(seekBar: SeekBar): Float =
        if (seekBar.max > 0) seekBar.progress.toFloat() / seekBar.max else 0f
}
