package max

import android.widget.SeekBar

/**
 * Seek bar of the playing row. While the thumb is dragged the adapter shows the scrubbed time;
 * on release the player moves there. The bar runs 0..10000, hundredths of a percent.
 */
class SeekBarListener(
    private val adapter: MessageCursorAdapter,
    private val player: VoicemailPlayer
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            adapter.currentTag?.durationLabel?.setText(
                adapter.formatDuration(player, seekBar, adapter.currentPosition))
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        adapter.seeking = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        adapter.seeking = false
        MessageCursorAdapter.LOG.logUser("Seeked message to ${seekBar.progress / 100f}%")
        player.seekTo(seekBar.progress / 100f)
    }
}
