package max

import android.content.Context

/**
 * The SIP message log (a CSV file in private storage that rolls over at maxSize bytes). PJSUA
 * keeps one shared instance, created on first use under the companion's lock.
 */
class SipLogger(context: Context, fileName: String, maxSize: Long) {
    val fileLogger = FileLogger(context, fileName, maxSize)

    companion object {
        @JvmStatic
        var instance: SipLogger? = null
    }
}
