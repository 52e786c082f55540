package max

import org.json.JSONObject

/**
 * Marks messages as unread on the server. Sent to the server as the ALL_MESSAGES_TO_MARK_AS_UNREAD service indication; data is the body sent.
 */
class MarkAsUnreadCommand() : VersionedServiceIndication(ServiceRequest.ALL_MESSAGES_TO_MARK_AS_UNREAD) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
