package max

import org.json.JSONArray
import org.json.JSONObject

/**
 * Changes the subscriber's ICM settings; cos is the class of service they depend on and
 * contactGroups the groups its rules name. Sent to the server as the ICM service indication: the
 * active profile (MasterNarrative.ActiveChoice, an index into the server's Profiles) and, for the
 * easy call manager, the forwarding number (PersonalDestinationForward), both as IcmSubscriber
 * reads them back.
 */
class SendIcmCommand(val cos: ClassOfService, val contactGroups: ContactGroups) :
    VersionedServiceIndication(ServiceRequest.ICM) {

    override fun buildBody(): String {
        val body = JSONObject()
        val ecm = cos.isEcmAllowed
        val settings = (if (ecm) CallManagerStore.instance.current() else ServiceHolder.instance) ?: return body.toString()
        val server = settings.rawData
        val profileId = if (ecm) ECM_PROFILES[settings.profile] else synchronized(settings) { settings.selectedProfile?.profileId }
        val profiles = SimpleIcmSettings.arrayAt(server, "Profiles")
        val index = (0 until profiles.length()).firstOrNull {
            profileId == SimpleIcmSettings.stringAt(profiles.getJSONObject(it), SimpleIcmSettings.ID_KEY + "._")
        }
        // The time-based choice is no server profile: no active choice.
        if (index != null || profileId == "DummyProfileTimebased") {
            val narrative = JSONObject((server.optJSONObject("MasterNarrative") ?: JSONObject()).toString())
            narrative.put("ActiveChoice", if (index == null) JSONArray() else JSONArray().put(JSONObject().put("_", index)))
            body.put("MasterNarrative", narrative)
        }
        val number = settings.forwardingNumber
        if (ecm && number != null) {
            val destinations = JSONArray(SimpleIcmSettings.arrayAt(server, "PersonalDestinations").toString())
            val forward = (0 until destinations.length()).map { destinations.getJSONObject(it) }
                .firstOrNull { SimpleIcmSettings.stringAt(it, SimpleIcmSettings.ID_KEY + "._") == "PersonalDestinationForward" }
                ?: JSONObject()
                    .put(SimpleIcmSettings.ID_KEY, JSONObject().put("_", "PersonalDestinationForward"))
                    .put("PresentationName", JSONObject().put("_", "00"))
                    .also { destinations.put(it) }
            forward.put("Number", JSONObject().put("Number", JSONObject().put("_", number)))
            body.put("PersonalDestinations", destinations)
        }
        return body.toString()
    }

    companion object {
        /** The server's profile for each easy call manager state. */
        private val ECM_PROFILES = mapOf(
            SimpleIcmSettings.Profile.DEFAULT to "ProfileECMAvailable",
            SimpleIcmSettings.Profile.DND to "ProfileECMDoNotDisturb",
            SimpleIcmSettings.Profile.FORWARD to "ProfileECMForwardAllCalls"
        )
    }
}
