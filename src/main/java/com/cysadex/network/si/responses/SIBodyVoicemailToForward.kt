/*
 * Defines the JSON body that describes a voicemail to forward: its destination numbers, message
 * id, urgent and private flags, and an optional audio file name. The message type and action each
 * have a single allowed value and default to it, so callers normally leave them out.
 */
package com.cysadex.network.si.responses

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The audioFileName parameter is nullable but has no default, so every constructor call must pass
 * it, even as null.
 */
@JsonClass(generateAdapter = true)
data class SIBodyVoicemailToForward(

    @Json(name = "DestinationNumbers")
    val destinationNumbers: List<String>,

    @Json(name = "MessageId")
    val messageId: String,

    @Json(name = "Urgent")
    val isUrgent: Boolean,

    @Json(name = "Private")
    val isPrivate: Boolean,

    @Json(name = "MessageType")
    val messageType: MessageType = MessageType.VOICEMAIL,

    @Json(name = "Action")
    val action: Action = Action.FORWARD,

    @Json(name = "AudioFileName")
    val audioFileName: String?

) {
    @JsonClass(generateAdapter = false)
    enum class MessageType {
        @Json(name = "VOICEMAIL")
        VOICEMAIL
    }

    /**
     * Like MessageType, FORWARD is the only value that can be read or written.
     */
    @JsonClass(generateAdapter = false)
    enum class Action {
        @Json(name = "FORWARD")
        FORWARD
    }
}
