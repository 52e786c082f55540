package max

import org.json.JSONObject

/**
 * The Msph_Subscriber_CollaborationMeeting indication: the subscriber's scheduled meeting as last
 * received from the server.
 */
class SubscriberCollaborationMeetingCommand(parameters: CommandContext) :
    BaseSubscriber("Msph_Subscriber_CollaborationMeeting", parameters) {
    @Volatile
    var data: JSONObject? = null
        private set

    override fun processData(data: JSONObject, objectIdentity: JSONObject?, isLast: Boolean) {
        this.data = data
        complete(isLast)
    }
}
