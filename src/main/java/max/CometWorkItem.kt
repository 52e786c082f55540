package max

import android.content.Intent
import com.cysadex.global.App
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
        ctdStatusOf(event)?.let {
            val intent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CTD_STATUS_CHANGED").putExtra("ctdstatus", it)
            BroadcastSender.getInstance(App.getAppContext()).sendBroadcast(intent)
        }
        if (updateAccountCall(event)) {
            requestManager.pruneCallStatuses(
                accountCalls.filterValues { it.second }.map { (callId, call) ->
                    CallStatus(callId, CallType.OUTGOING, CallState.CONNECTED, call.first, null, null, null)
                }.toTypedArray())
        }
    }

    /** The account's calls seen in call events, by call ID: the other party and whether it answered. */
    private val accountCalls = LinkedHashMap<String, Pair<String, Boolean>>()

    /**
     * Follows a call of the account, on any of its phones, through its events: placed, connected
     * once the called party answers, going on under its new ID when moved to another phone, gone
     * when it fails or ends. True when the event was about a call.
     */
    private fun updateAccountCall(event: JSONObject): Boolean {
        val callId = event.optString("callID")
        when (event.optString("objectType")) {
            "OriginatedEvent" -> accountCalls[callId] = Pair(event.optString("calledDevice"), false)
            "EstablishedEvent" -> accountCalls[callId]?.takeIf { it.first == event.optString("answeringDevice") }
                ?.let { accountCalls[callId] = Pair(it.first, true) }
            "FailedEvent", "ConnectionClearedEvent" -> accountCalls.remove(callId)
            "TransferedEvent" -> accountCalls.remove(event.optString("primaryOldCall"))
                ?.let { accountCalls[event.optString("newCall")] = it }
            else -> return false
        }
        return true
    }

    /**
     * The CTD status (as CTDCallStatusActivity shows it) that a call event on the click-to-dial call
     * gives: your phone rung (2), the called number rung once yours answered (5), connected (8), your
     * phone not answering or busy (3, 4), the called one (6, 7), the call ended (9); null otherwise.
     */
    private fun ctdStatusOf(event: JSONObject): Int? {
        val call = requestManager.callProfileValue
        val (source, callId) = synchronized(call) { Pair(call.c, call.e) }
        if (callId == null || event.optString("callID") != callId) return null
        val fromSource = source == event.optString("answeringDevice", event.optString("failingDevice"))
        return when (event.optString("objectType")) {
            "OriginatedEvent" -> 2
            "EstablishedEvent" -> if (fromSource) 5 else 8
            "FailedEvent" -> if (event.optString("cause") == "busy") (if (fromSource) 4 else 7) else (if (fromSource) 3 else 6)
            "ConnectionClearedEvent" -> 9
            else -> null
        }
    }

    companion object {
        /** The data type named in error reports for a poll. */
        const val EVENTS = "events"
        const val POLL_DURATION_MS = 60_000L
        const val TIMEOUT_MARGIN_MS = 10_000L
    }
}
