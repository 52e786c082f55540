package max

import android.content.Context
import org.jivesoftware.smack.SmackConfiguration

/**
 * Loads Smack's configuration once per process (which also runs Smack's startup classes), for
 * the application context it was made with.
 */
class SmackInitializer(val context: Context) {
    init {
        LOG.info("Smack " + SmackConfiguration.getVersion() + " initialised")
    }

    companion object {
        val LOG = TaggedLogger(SmackInitializer::class.java)

        @JvmStatic
        var instance: SmackInitializer? = null
    }
}
