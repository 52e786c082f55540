/*
 * Reads and writes an SIUpdateError as a JSON object with three string fields, type, field and
 * resultDetail, all through one shared String adapter. A missing key and a JSON null both leave
 * the field null. Writing emits all three names in that order.
 */
package com.cysadex.network.si.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SIUpdateErrorJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SIUpdateError>() {
    /**
     * The order of these names sets the selectName results 0, 1 and 2 that the when branches below
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "field", "resultDetail")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
            String::class.java, setOf<Annotation>(), "type")
    override fun fromJson(reader: JsonReader): SIUpdateError {
        var type: String? = null
        var field: String? = null
        var resultDetail: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // There is no null check here, so a JSON null is stored as is; if a key repeats,
                // the last value wins.
                0 -> type = stringAdapter.fromJson(reader)
                1 -> field = stringAdapter.fromJson(reader)
                2 -> resultDetail = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return SIUpdateError(type, field, resultDetail)
    }

    override fun toJson(writer: JsonWriter, value_: SIUpdateError?) {
        // A null value throws instead of writing a JSON null.
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("field")
        stringAdapter.toJson(writer, value_.field)
        writer.name("resultDetail")
        stringAdapter.toJson(writer, value_.resultDetail)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "SIUpdateError" + ")"
    }
}
