/*
 * Reads and writes SIResponseAdditionalIdentity as a JSON object with a single "Identity" string
 * key. Unknown keys are skipped. An explicit null or a missing "Identity" key raises a Moshi
 * error, so every decoded instance carries a non-null string.
 */
package com.cysadex.network.si.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SIResponseAdditionalIdentityJsonAdapter(moshi: Moshi) :
    JsonAdapter<SIResponseAdditionalIdentity>() {

    private val options: JsonReader.Options = JsonReader.Options.of("Identity")
    /**
     * The name "e164Number" is used only as the property label in error messages.
     */
    private val e164NumberAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "e164Number")

    override fun fromJson(reader: JsonReader): SIResponseAdditionalIdentity {
        var e164Number: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    e164Number = e164NumberAdapter.fromJson(reader)
                    // If "Identity" appears more than once, each occurrence overwrites the last,
                    // so the final value wins.
                    if (e164Number == null) throw Util.unexpectedNull("e164Number", "Identity", reader)
                }
            }
        }
        reader.endObject()
        // This is reached only after endObject. If the key never appeared, e164Number is still
        // null and missingProperty is thrown.
        if (e164Number != null) return SIResponseAdditionalIdentity(e164Number) else throw Util.missingProperty(
            "e164Number",
            "Identity",
            reader
        )
    }

    override fun toJson(writer: JsonWriter, value: SIResponseAdditionalIdentity?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Inside `run`, the bare beginObject, name and endObject calls act on writer.
        writer.run {
            beginObject()
            name("Identity")
            e164NumberAdapter.toJson(writer, value.identity)
            endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SIResponseAdditionalIdentity)"
    }
}
