package max

import android.os.Build

/**
 * Writes the device and runtime details to the log once at start-up, off the main thread.
 */
class StartupLogThread(name: String) : Thread(name) {

    override fun run() {
        val runtime = Runtime.getRuntime()
        LOG.info("Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")")
        LOG.info("Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")")
        LOG.info("Processors: " + runtime.availableProcessors() + ", max memory: " + runtime.maxMemory() / 1024 + " KB")
    }

    companion object {
        private val LOG = TaggedLogger(StartupLogThread::class.java)
    }
}
