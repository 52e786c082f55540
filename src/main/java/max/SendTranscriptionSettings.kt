package max

import org.json.JSONObject

/**
 * Changes the subscriber's transcription settings; cos is the class of service they depend on. Sent to the server as the TRANSCRIPTION_SETTINGS service indication; data is the body sent.
 */
class SendTranscriptionSettings(val cos: ClassOfService) : VersionedServiceIndication(ServiceRequest.TRANSCRIPTION_SETTINGS) {
    @Volatile
    var data: JSONObject = JSONObject()

    override fun buildBody(): String = data.toString()
}
