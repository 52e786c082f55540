package max

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * Owns the background thread on which message deletions run. handler is set to null once
 * ShutdownRunnable has been posted to it.
 */
class MessageDeleter(val context: Context) {
    var handler: Handler? = HandlerThread("MessageDeleter").let {
        it.start()
        Handler(it.looper)
    }

    companion object {
        @JvmField
        val LOG = TaggedLogger(MessageDeleter::class.java)
    }
}

/** Ends the looper of the thread it is posted to. */
object ShutdownRunnable : Runnable {
    override fun run() {
        Looper.myLooper()?.quitSafely()
    }
}
