/*
 * Converts SIBodyVoicemailToForward to and from JSON with Moshi, using the class's PascalCase
 * keys. fromJson reads each known key into a nullable local and skips unknown keys. It rejects an
 * explicit null for any non-nullable field. It then builds the object through Kotlin's defaults
 * constructor, looked up by reflection and cached, passing a bitmask that tells it which defaulted
 * parameters were absent. toJson writes the seven keys in the same fixed order.
 */
package com.cysadex.network.si.responses

import java.lang.reflect.Constructor
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SIBodyVoicemailToForwardJsonAdapter(moshi: Moshi) :
    JsonAdapter<SIBodyVoicemailToForward>() {
    /**
     * selectName returns the index of the matched key in this list, so this order (0 to 6) must
     * match the `when` branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "DestinationNumbers",
        "MessageId",
        "Urgent",
        "Private",
        "MessageType",
        "Action",
        "AudioFileName"
    )

    /**
     * The last argument is the property name that Moshi puts in error messages raised by this
     * adapter.
     */
    private val destinationNumbersAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java
            ),
            emptySet(), "destinationNumbers"
        )

    private val messageIdAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "messageId")

    // Shared by the "Urgent" and "Private" flags
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isUrgent")

    private val messageTypeAdapter: JsonAdapter<SIBodyVoicemailToForward.MessageType> =
        moshi.adapter(
            SIBodyVoicemailToForward.MessageType::class.java,
            emptySet(), "messageType"
        )

    private val actionAdapter: JsonAdapter<SIBodyVoicemailToForward.Action> =
        moshi.adapter(
            SIBodyVoicemailToForward.Action::class.java,
            emptySet(), "action"
        )

    /**
     * Unlike the other fields, a null read through this adapter is kept, not rejected.
     */
    private val audioFileNameAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "audioFileName")

    @Volatile
    private var constructorRef: Constructor<SIBodyVoicemailToForward>? =
        null

    override fun fromJson(reader: JsonReader): SIBodyVoicemailToForward? {
        reader.beginObject()
        var destinationNumbers: List<String>? = null
        var messageId: String? = null
        var isUrgent: Boolean? = null
        var isPrivate: Boolean? = null
        var messageType: SIBodyVoicemailToForward.MessageType? = null
        var actionType: SIBodyVoicemailToForward.Action? = null
        var audioFileName: String? = null
        // All 32 bits start set, so every parameter counts as absent. A bit is cleared only when
        // its value is read, and Kotlin's defaults constructor uses the default for each defaulted
        // parameter whose bit is still set.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and its value must be consumed so the reader stays aligned on
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    destinationNumbers = destinationNumbersAdapter.fromJson(reader)
                    // An explicit JSON null is an error here. A key that never appears is caught
                    // later by missingProperty.
                    if (destinationNumbers == null) {
                        throw Util.unexpectedNull(
                            "destinationNumbers",
                            "DestinationNumbers",
                            reader
                        )
                    }
                }
                1 -> {
                    messageId = messageIdAdapter.fromJson(reader)
                    if (messageId == null) {
                        throw Util.unexpectedNull("messageId", "MessageId", reader)
                    }
                }
                2 -> {
                    isUrgent = booleanAdapter.fromJson(reader)
                    if (isUrgent == null) {
                        throw Util.unexpectedNull("isUrgent", "Urgent", reader)
                    }
                }
                3 -> {
                    isPrivate = booleanAdapter.fromJson(reader)
                    if (isPrivate == null) {
                        throw Util.unexpectedNull("isPrivate", "Private", reader)
                    }
                }
                4 -> {
                    messageType = messageTypeAdapter.fromJson(reader)
                    if (messageType == null) {
                        throw Util.unexpectedNull("messageType", "MessageType", reader)
                    }
                    // Clears bit 4 (0x10), the fifth parameter, so the value read replaces the
                    // VOICEMAIL default. For example, if only MessageType is present, mask0 ends
                    // as 0xFFFFFFEF: bit 5 stays set and action still defaults to FORWARD.
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    actionType = actionAdapter.fromJson(reader)
                    if (actionType == null) {
                        throw Util.unexpectedNull("action", "Action", reader)
                    }
                    // Clears bit 5 (0x20), the sixth parameter. If both enums are read, mask0
                    // becomes 0xFFFFFFCF.
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
                // An absent key and an explicit null both leave null. No mask bit is touched
                // because this parameter has no default.
                6 -> audioFileName = audioFileNameAdapter.fromJson(reader)
            }
        }
        // The whole object is consumed before any required-field check, so an error never leaves
        // the reader partway through the object.
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor
        val localConstructor: Constructor<SIBodyVoicemailToForward> = this.constructorRef
            ?: SIBodyVoicemailToForward::class.java.getDeclaredConstructor(
                List::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                SIBodyVoicemailToForward.MessageType::class.java,
                SIBodyVoicemailToForward.Action::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The arguments are the seven properties in declaration order, then the mask, then null
        // for the marker parameter. The parameter types listed in getDeclaredConstructor must
        // match the class's constructor. A missing required field throws missingProperty. Null
        // messageType or actionType is passed through because their still-set mask bits make the
        // constructor use the defaults instead.
        return localConstructor.newInstance(
            destinationNumbers ?: throw Util.missingProperty(
                "destinationNumbers",
                "DestinationNumbers",
                reader
            ),
            messageId ?: throw Util.missingProperty("messageId", "MessageId", reader),
            isUrgent ?: throw Util.missingProperty(
                "isUrgent",
                "Urgent",
                reader
            ),
            isPrivate ?: throw Util.missingProperty(
                "isPrivate",
                "Private",
                reader
            ),
            messageType,
            actionType,
            audioFileName,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SIBodyVoicemailToForward?) {
        // A null value is rejected. Callers that need to write null must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as `options`. The two enum values are always written,
        // even when they equal their defaults.
        writer.beginObject()
        writer.name("DestinationNumbers")
        destinationNumbersAdapter.toJson(writer, value.destinationNumbers)
        writer.name("MessageId")
        messageIdAdapter.toJson(writer, value.messageId)
        writer.name("Urgent")
        booleanAdapter.toJson(writer, value.isUrgent)
        writer.name("Private")
        booleanAdapter.toJson(writer, value.isPrivate)
        writer.name("MessageType")
        messageTypeAdapter.toJson(writer, value.messageType)
        writer.name("Action")
        actionAdapter.toJson(writer, value.action)
        writer.name("AudioFileName")
        audioFileNameAdapter.toJson(writer, value.audioFileName)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SIBodyVoicemailToForward)"
    }
}
