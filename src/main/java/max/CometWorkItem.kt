package max

import org.json.JSONObject

/**
 * Builds the COMET request work item of a sync thread.
 */
fun createCometRequestWorkItem(parameters: WorkItemParameters): WorkItem = CometWorkItem(parameters)

/**
 * Long polls the server for COMET events (comet thread work flag 2^9). The flag is set again after
 * every poll, so polling goes on while the thread runs. The reply is handled by
 * CometEventsWorkItem, which passes each event to handleEvent; every poll is recorded in the
 * thread's CometRequestStats.
 */
class CometWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "CometWorkItem", 512L, 512L) {

    private val statsName = "Comet " + parameters.syncThread.getMailboxName()
    private val stats = CometRequestStats(statsName).also { CometRequestStats.instances[statsName] = it }
    private val pollDiscovery = PollDiscovery(POLL_DURATION_MS, TIMEOUT_MARGIN_MS)

    override fun doWork(): Long {
        val store = syncThread.store
        val url = synchronized(store) {
            store.getSessionBaseUrl()
                .append("events.js")
                .append("?returnerrorsnow=true")
                .append("&version=").append(store.version)
                .append("&timeout=").append(pollDuration / 1000)
                .toString()
        }
        val entry = stats.obtainEntry()
        val start = System.currentTimeMillis()
        val callback = CometEventsWorkItem(store, pollDiscovery, store.getSessionId(), EVENTS, this)
        try {
            callback.send(store.buildGetRequest(url))
        } catch (e: Exception) {
            entry.record(CometRequestStats.CometRequestOutcome.EXCEPTION,
                System.currentTimeMillis() - start, CometEventsWorkItem::class.java)
            throw e
        }
        entry.record(
            if (callback.hasEvents) CometRequestStats.CometRequestOutcome.SUCCESS_GOT_EVENTS
            else CometRequestStats.CometRequestOutcome.SUCCESS_NO_EVENTS,
            System.currentTimeMillis() - start, CometEventsWorkItem::class.java)
        return 0L
    }

    private val pollDuration: Long
        get() = pollDiscovery.pollDuration

    /**
     * One event of a poll reply; index runs from 0 to count - 1. A change to the messages resyncs
     * the inbox (kick 2).
     */
    fun handleEvent(event: JSONObject, index: Int, count: Int) {
        log.info("COMET event ${index + 1} of $count: $event")
        if (event.optString("objectType") == "DataChangedEvent" && event.optString("dataType") == "SubscriberAllMessages") {
            syncThread.context.getQueueHolder().kick(2L, false)
        }
    }

    companion object {
        /** The data type named in error reports for a poll. */
        const val EVENTS = "events"
        const val POLL_DURATION_MS = 60_000L
        const val TIMEOUT_MARGIN_MS = 10_000L
    }
}
