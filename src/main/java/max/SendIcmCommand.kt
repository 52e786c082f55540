package max

import org.json.JSONObject

/**
 * Changes the subscriber's ICM settings; cos is the class of service they depend on and
 * contactGroups the groups its rules name. Sent to the server as the ICM service indication;
 * data is the body sent.
 */
class SendIcmCommand(val cos: ClassOfService, val contactGroups: ContactGroups) :
    VersionedServiceIndication(ServiceRequest.ICM) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
