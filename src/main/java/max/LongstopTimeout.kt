package max

/** Posted 10 s after a reject: ends the monitor's voicemail state if nothing has ended it before. */
class LongstopTimeout(private val monitor: CallPullMonitor) : Runnable {
    override fun run() {
        monitor.clearVoicemailFlag()
    }
}
