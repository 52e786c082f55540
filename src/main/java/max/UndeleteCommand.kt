package max

import org.json.JSONObject

/**
 * Restores deleted messages on the server. Sent to the server as the ALL_MESSAGES_TO_UNDELETE service indication; data is the body sent.
 */
class UndeleteCommand() : VersionedServiceIndication(ServiceRequest.ALL_MESSAGES_TO_UNDELETE) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
