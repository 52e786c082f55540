package max

import android.net.Uri
import okhttp3.Response
import org.json.JSONObject

/**
 * Asks the server to monitor the source device of the click-to-dial call queued by a kick with
 * flag 2^8 (CTD thread work flag 2^14), through the same line action API as MakeCall and EndCall.
 */
class MonitorCtdCallWorkItem(parameters: WorkItemParameters) :
    WorkItem(parameters, "MonitorCTDCallWorkItem", 16384L, 0L) {

    override fun doWork(): Long {
        val request = requestManager.callProfileValue
        // The source is the device the server rings first; with none there is nothing to watch.
        val source = synchronized(request) { request.c } ?: return 0L
        val store = syncThread.store
        val body = JSONObject()
            .put("objectType", "MonitorStart")
            .put("monitorObject", JSONObject().put("deviceObject", source))
            .toString()
        val url = synchronized(store) {
            store.getSessionBaseUrl()
                .append("line/")
                .append("action.js")
                .append("?returnerrorsnow=true")
                .append("&version=").append(store.version)
                .append("&request=").append(Uri.encode(body))
                .toString()
        }
        MonitorStartCallback(store, store.getSessionId()).send(store.buildGetRequest(url))
        return 0L
    }

    /** Logs the reply: MonitorStartResponse, or ErrorValue naming the failed operation. */
    private class MonitorStartCallback(store: CommPortalConnection, sessionId: String?) :
        ResponseCallback(store, sessionId) {
        override fun handleResponse(response: Response) {
            val reply = JSONObject(response.body?.string() ?: "{}")
            if (reply.optString("objectType") == "ErrorValue") {
                LOG.warn("Monitor start failed: " + reply.optString("operation"))
            } else {
                LOG.info("Monitor start: " + reply.optString("objectType"))
            }
        }
    }
}
