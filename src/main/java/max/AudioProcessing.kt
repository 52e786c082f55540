package max

import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AudioEffect

/**
 * Chooses the call audio processing for this device and switches the device's audio effects on.
 */
object AudioProcessing {
    @JvmField
    val log = TaggedLogger(AudioProcessing::class.java)

    /** The device's echo canceller when it has one; the engine's software processing otherwise. */
    @JvmField
    var settings: AudioProcessingSettings = AcousticEchoCanceler.isAvailable().let { hardware ->
        AudioProcessingSettings(hardwareProcessing = hardware, softwareProcessing = !hardware)
    }

    /** Enables the effect; a null effect (not available on this device) is only logged. */
    @JvmStatic
    fun enableEffect(effect: AudioEffect?, name: String) {
        if (effect == null) {
            log.info("No $name effect")
            return
        }
        val result = effect.setEnabled(true)
        if (result == AudioEffect.SUCCESS) {
            log.info("Enabled $name effect")
        } else {
            log.warn("Failed to enable $name effect: $result")
        }
    }
}
