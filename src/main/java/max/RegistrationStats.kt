package max

import android.content.Context
import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import org.koin.core.context.GlobalContext

/**
 * Counts SIP register and unregister requests and results for the registration analytics, and
 * keeps a short log of recent registration events. registeredReported stops "SYS Registered"
 * being sent again until a failure clears it.
 */
class RegistrationStats(val context: Context) {

    /** The latest MAX_EVENTS registration events, oldest first, each stamped with its time. */
    class EventLog {
        private val entries = LinkedList<String>()

        @Synchronized
        fun record(event: String) {
            LOG.info(event)
            entries.add(timeFormat.format(Date()) + " " + event)
            if (entries.size > MAX_EVENTS) {
                entries.removeFirst()
            }
        }

        @Synchronized
        fun summary(): String = entries.joinToString(separator = "; ")
    }

    val eventLog = EventLog()

    @Volatile
    var registeredReported = false

    private var registerRequests = 0
    private var failedRegisterRequests = 0
    private var unregisterRequests = 0
    private var failedUnregisterRequests = 0
    private var registerResults = 0
    private var lastResultTime = 0L
    private var secondsBetweenResults = -1L

    /** A result of 0 means PJSIP sent the register; anything else is a local failure. */
    @Synchronized
    fun recordRegisterResult(result: Int) {
        registerRequests++
        if (result != 0) {
            failedRegisterRequests++
            eventLog.record("register returns $result")
        }
    }

    /** A result of 0 means PJSIP sent the unregister; anything else is a local failure. */
    @Synchronized
    fun recordUnregisterResult(result: Int) {
        unregisterRequests++
        if (result != 0) {
            failedUnregisterRequests++
            eventLog.record("unregister returns $result")
        }
    }

    /** Called for each register result from the server: counts it and times the gap since the last. */
    @Synchronized
    fun updateStats() {
        val now = SystemClock.elapsedRealtime()
        secondsBetweenResults = if (lastResultTime == 0L) -1L else (now - lastResultTime) / 1000
        lastResultTime = now
        registerResults++
    }

    /** The network, the result and the counts so far, for a registration analytics event. */
    @Synchronized
    fun analyticsParams(statusCode: Int, proxyTried: Int): ParamsMap =
            GlobalContext.get().get<AnalyticsHelper>().newParams(context)
                    .withParam("code", statusCode)
                    .withParam("proxy", proxyTried)
                    .withParam("regs", registerRequests)
                    .withParam("regFails", failedRegisterRequests)
                    .withParam("unregs", unregisterRequests)
                    .withParam("unregFails", failedUnregisterRequests)
                    .withParam("results", registerResults)
                    .withParam("interval", secondsBetweenResults)
                    .withParam("events", eventLog.summary())

    companion object {
        val LOG = TaggedLogger(RegistrationStats::class.java)
        private const val MAX_EVENTS = 20
        private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
    }
}
