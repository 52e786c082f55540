/*
 * Reads and writes SIResponseAdditionalIdentityList as an object whose "AdditionalIdentity" key
 * holds an array. Each element is handled by whatever adapter Moshi resolves for
 * SIResponseAdditionalIdentity. Unlike the sibling adapters, a missing key or an explicit null is
 * not an error: the list reaches the constructor as null.
 */
package com.cysadex.network.si.responses

import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SIResponseAdditionalIdentityListJsonAdapter(moshi: Moshi) :
    JsonAdapter<SIResponseAdditionalIdentityList>() {

    private val options: JsonReader.Options = JsonReader.Options.of("AdditionalIdentity")

    /**
     * The List<SIResponseAdditionalIdentity> type is built at runtime so that Moshi can pick the
     * element adapter.
     */
    private val additionalIdentitiesAdapter =
        moshi.adapter<List<SIResponseAdditionalIdentity>>(
            Types.newParameterizedType(
                List::class.java,
                SIResponseAdditionalIdentity::class.java
            ),
            emptySet(),
            "additionalIdentities"
        )

    override fun fromJson(reader: JsonReader): SIResponseAdditionalIdentityList {
        var additionalIdentities: List<SIResponseAdditionalIdentity>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // There is no null check here, so a JSON null is stored as is. A repeated key
                // overwrites the earlier list.
                0 -> additionalIdentities = additionalIdentitiesAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // additionalIdentities is null when the key was absent or null.
        return SIResponseAdditionalIdentityList(additionalIdentities)
    }

    override fun toJson(writer: JsonWriter, value: SIResponseAdditionalIdentityList?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("AdditionalIdentity")
        // The list is handed to the adapter as is, including when it is null.
        additionalIdentitiesAdapter.toJson(writer, value.additionalIdentities)
        writer.endObject()
    }

    override fun toString(): String {
        // The initial capacity of 54 equals the result's length: 21 characters for
        // "GeneratedJsonAdapter(", 32 for the class name, and 1 for ")".
        return buildString(54) {
            append("GeneratedJsonAdapter(").append("SIResponseAdditionalIdentityList").append(')')
        }
    }
}
