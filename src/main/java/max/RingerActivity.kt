/*
 * Shows a ringing screen over the lock screen, keeps the display on, and plays a ringtone with
 * optional vibration through a RingerController created on first use. Volume keys or stopRinger
 * stop the ring, and getContext is valid only after onCreate.
 */
package max

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Vibrator
import android.view.KeyEvent
import android.view.WindowManager

public abstract class RingerActivity : LifecycleLoggingActivity() {
    private lateinit var context: BaseContextWrapper
    public var ringer: RingerController? = null

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Pressing a volume key silences the ringer and consumes the key press.
        val ringer = ringer
        // Only a key-down with code 24 or 25 sets this flag. The matching key-up is not consumed
        // here.
        var suppressedEvent = false
        if (ringer != null) {
            if (event.action == 0) {
                val code = event.keyCode
                if (code == 24 || code == 25) {
                    RingerController.log.info("Suppressing ring")
                    ringer.stop(true)
                    suppressedEvent = true
                }
            }
            if (suppressedEvent) return suppressedEvent
        }

        // When there is no ringer, or for any other key or action, the event goes through normal
        // dispatch and that result is returned.
        return if (super.dispatchKeyEvent(event)) {
            true
        } else {
            false
        }
    }

    public abstract fun getLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = BaseContextWrapper(this)
        requestWindowFeature(1)

        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                .or(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
                .or(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        )
        setContentView(getLayout())
    }

    public fun getContext(): BaseContextWrapper {
        return context
    }

    /**
     * Creates the controller on first use. The started flag turns repeated calls into no-ops once
     * preparation has begun.
     */
    public fun startRinger() {
        if (ringer == null) {
            ringer = RingerController(this)
        }
        ringer!!.run {
            RingerController.log.info("Start ringer for ${context}")

            if (!started) {
                RingerController.log.info("Start the ringer")
                val ringerContext = context

                if (context.getSystemService(AudioManager::class.java).shouldVibrate(0)) {
                    // Repeat index 0 loops the vibration pattern until it is cancelled.
                    context.getSystemService(Vibrator::class.java).vibrate(RingerController.VIBRATE_PATTERN, 0)
                }

                mediaPlayer = MediaPlayer()
                // The stream type is set before the data source is set and preparation starts, as
                // MediaPlayer requires.
                if (isBluetoothEnabled()) {
                    RingerController.log.info("Bluetooth enabled - play ringing through headset")
                    mediaPlayer!!.setAudioStreamType(0)
                } else {
                    mediaPlayer!!.setAudioStreamType(2)
                }

                try {
                    try {
                        mediaPlayer!!.setDataSource(ringerContext, ringtoneUri)
                    } catch (e1: Exception) {
                        mediaPlayer!!.setDataSource(
                            ringerContext,
                            RingtoneManager.getValidRingtoneUri(ringerContext)
                        )
                    }

                    mediaPlayer!!.setOnPreparedListener(ringer)
                    mediaPlayer!!.setOnCompletionListener(ringer)
                    // Preparation finishes asynchronously and reports to the listeners registered
                    // above. started becomes true only after this call returns without throwing.
                    mediaPlayer!!.prepareAsync()
                    started = true
                } catch (exception: Exception) {
                    RingerController.log.errorWithStack("Exception playing ringtone", exception)
                    // On any failure the player is released and started stays false, so a later
                    // call tries again.
                    mediaPlayer?.release()
                    mediaPlayer = null
                }
            }
        }
    }

    public fun stopRinger(stopVibrate: Boolean) {
        // Does nothing if no ringer was ever created.
        ringer?.stop(stopVibrate)
    }
}
