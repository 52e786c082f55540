/*
 * Converts the generic SIResponseAllSIObjects<T> to and from an object whose "data" key holds an
 * array of SIResponseSIObject<T>. Moshi constructs the adapter with the resolved type arguments,
 * and the single argument fills in the element type. The "data" key is required: a null or absent
 * value raises an error. Unknown keys are skipped.
 */
package com.cysadex.network.si.responses

import java.lang.reflect.Type
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SIResponseAllSIObjectsJsonAdapter<T>(moshi: Moshi, types: Array<out Type>) :
    JsonAdapter<SIResponseAllSIObjects<T>>() {
    init {
        // For example, for SIResponseAllSIObjects<Foo>, types is [Foo]. Any other count throws
        // IllegalArgumentException before any adapter lookup.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], " +
                "but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("data")

    /**
     * The type built here is List<SIResponseSIObject<types[0]>>, so Moshi supplies an element
     * adapter that decodes each element's "data" field as T.
     */
    private val siObjectsAdapter: JsonAdapter<List<SIResponseSIObject<T>>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Types.newParameterizedType(
                SIResponseSIObject::class.java, types[0])),
            emptySet(), "siObjects")

    override fun toString(): String = "GeneratedJsonAdapter(SIResponseAllSIObjects)"

    override fun fromJson(reader: JsonReader): SIResponseAllSIObjects<T> {
        var siObjects: List<SIResponseSIObject<T>>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for "data" fails immediately, without waiting for the
                    // end of the object.
                    siObjects = siObjectsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "siObjects", "data", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "data" key is reported only after the whole object has been consumed.
        return SIResponseAllSIObjects(
                siObjects ?: throw Util.missingProperty("siObjects", "data", reader))
    }

    override fun toJson(writer: JsonWriter, value: SIResponseAllSIObjects<T>?) {
        // A null value is rejected. Callers that need to write null must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                "values.")
        }

        writer.beginObject()
        writer.name("data")
        siObjectsAdapter.toJson(writer, value.siObjects)
        writer.endObject()
    }
}
