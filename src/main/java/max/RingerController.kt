package max

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Vibrator

/**
 * Plays the ringtone (and vibration) for a RingerActivity; started by RingerActivity.startRinger.
 */
class RingerController(private val activity: Context) : MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener {

    companion object {
        @JvmField
        val log = TaggedLogger(RingerController::class.java)

        /** Off/on times in ms for the vibrator, repeated from index 0. */
        @JvmField
        val VIBRATE_PATTERN = longArrayOf(0, 1000, 1000)
    }

    var started = false
    var mediaPlayer: MediaPlayer? = null

    /** The user's default ringtone. */
    val ringtoneUri: Uri?
        get() = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)

    fun isBluetoothEnabled(): Boolean {
        val audioManager = activity.getSystemService(AudioManager::class.java)
        return audioManager.isBluetoothScoOn || audioManager.isBluetoothA2dpOn
    }

    override fun onPrepared(player: MediaPlayer) {
        player.isLooping = true
        player.start()
    }

    override fun onCompletion(player: MediaPlayer) {
        log.info("Ringtone completed")
    }

    /** Stops and releases the player; stopVibrate also cancels vibration. */
    fun stop(stopVibrate: Boolean) {
        log.info("Stop ringer, stopVibrate=$stopVibrate")
        mediaPlayer?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                // Not prepared yet
            }
            it.release()
        }
        mediaPlayer = null
        started = false
        if (stopVibrate) {
            activity.getSystemService(Vibrator::class.java).cancel()
        }
    }
}
