package max

import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import android.view.View
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.MessageCursorAdapter.Tag

/**
 * Play/pause button of a voicemail row. Starts the row's message (stopping any other one), or
 * pauses and resumes it, and keeps the row's views in step with the player.
 */
class SeekListener(
    private val adapter: MessageCursorAdapter,
    private val messageBody: Downloader?,
    private val messageId: Long,
    private val tag: Tag,
    private val name: String,
    private val duration: Int
) : View.OnClickListener, PlaybackCallback {

    override fun onClick(v: View) {
        if (messageBody == null) {
            MessageCursorAdapter.LOG.logUser("Play pressed for message $messageId with no body")
            adapter.toaster.showToastById(R.string.wait_for_message_to_download)
            return
        }
        val current = adapter.messagePlayer
        val player: VoicemailPlayer
        if (current != null && adapter.currentMessageId == messageId) {
            player = current
            if (player.isActive) {
                MessageCursorAdapter.LOG.logUser("Pause message $messageId")
                player.pause()
                adapter.releaseAudio()
                adapter.bindPlayer(tag, name, player, duration, messageBody, messageId, this)
                return
            }
        } else {
            if (current != null) {
                // Only one message plays at a time
                current.playbackCallback = VoicemailPlayer.NO_CALLBACK
                current.release()
                adapter.releaseAudio()
                adapter.currentTag?.let { old ->
                    old.playButton?.setImageResource(R.drawable.play_button)
                    old.detailsButtonPausePlay?.setImageResource(R.drawable.play_button)
                }
            }
            player = VoicemailPlayer(messageBody)
            adapter.currentTag = tag
        }
        MessageCursorAdapter.LOG.logUser("Play message $messageId")
        requestAudio()
        // The download thread fetches this message's body first.
        adapter.host.voicemailService.setPriorityMessage(messageId, true)
        adapter.host.markRead(messageId)
        player.play(null, this)
        adapter.bindPlayer(tag, name, player, duration, messageBody, messageId, this)
    }

    override fun onPlaybackChanged(player: VoicemailPlayer) {
        // The adapter keeps playing rows current; an ended or paused player releases the audio.
        if (!player.isActive && adapter.messagePlayer === player) {
            adapter.releaseAudio()
        }
        adapter.bindPlayer(tag, name, player, duration, messageBody, messageId, this)
        if (!player.isActive) {
            tag.playButton?.setImageResource(R.drawable.play_button)
            tag.detailsButtonPausePlay?.setImageResource(R.drawable.play_button)
        }
    }

    /** Takes audio focus and a wake lock for the playback, and routes audio by proximity. */
    private fun requestAudio() {
        val context = adapter.context
        adapter.audioManager.requestAudioFocus(adapter.audioFocusListener,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        context.setVolumeControlStream(AudioManager.STREAM_MUSIC)
        adapter.audioManager.setSpeakerphoneOn(adapter.isSpeakerOn())
        if (adapter.wakeLock == null) {
            val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val lock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "max:MessagePlayback")
            lock.setReferenceCounted(false)
            lock.acquire()
            adapter.wakeLock = lock
            adapter.wakeController.acquireLock()
        }
    }
}
