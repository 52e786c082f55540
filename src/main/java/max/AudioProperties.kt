package max

import android.content.Context
import android.media.AudioManager

/**
 * The audio configuration the SIP engine starts with, and the device's audio properties.
 */
object AudioProperties {
    private val log = TaggedLogger(AudioProperties::class.java)

    /** Null until load() has run. */
    @JvmStatic
    var config: AudioConfig? = null
        private set

    /** Sets up the configuration once; later calls keep it. */
    @JvmStatic
    @Synchronized
    fun load() {
        if (config == null) {
            config = AudioConfig(useDeviceProperties = true)
            log.info("Audio config loaded, using device properties")
        }
    }

    /** The AudioManager property as a number, or -1 when the device does not report it. */
    @JvmStatic
    fun getIntProperty(context: Context, key: String): Int {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val value = audioManager?.getProperty(key)
        return value?.toIntOrNull() ?: -1
    }
}
