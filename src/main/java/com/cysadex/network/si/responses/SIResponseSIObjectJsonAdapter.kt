/*
 * Converts a JSON object with the keys data, dataType and updateErrors into an SIResponseSIObject
 * and back. The data payload is handled by an adapter for the single type argument given at
 * construction. Reading loops over the keys, records in a bit mask which optional values were
 * supplied, then builds the object through a defaults-aware constructor found by reflection and
 * cached after first use. Writing always emits the same three names in a fixed order.
 */
package com.cysadex.network.si.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class SIResponseSIObjectJsonAdapter<T> (moshi : Moshi, types : Array<Type>) :
        JsonAdapter<SIResponseSIObject<*>>() {
    init {
        // Exactly one type argument, T, is accepted; passing two types fails here with an
        // IllegalArgumentException whose message reports 2.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("data", "dataType", "updateErrors")
    /**
     * The payload adapter is resolved from types[0] once, so each adapter instance serves one
     * concrete payload type.
     */
    private val dataAdapter: JsonAdapter<T> = moshi.adapter(types[0], setOf<Annotation>(), "siData")
    private val nameAdapter: JsonAdapter<String> = moshi.adapter(
            String::class.java, setOf<Annotation>(), "siName")
    private val updateErrorsAdapter: JsonAdapter<List<SIUpdateError>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, SIUpdateError::class.java),
            setOf<Annotation>(), "updateErrors")

    /**
     * Reflective constructor cached across calls; volatile so other threads see a stored value,
     * though two concurrent first calls may each look it up and store it.
     */
    @Volatile
    private var constructorRef: Constructor<SIResponseSIObject<T>>? = null

    override fun fromJson(reader: JsonReader): SIResponseSIObject<*> {
        var data: T? = null
        var dataType: String? = null
        var updateErrors: List<SIUpdateError>? = null
        // Starts with every bit set; a set bit tells the constructor to use the class's own
        // default for that parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    data = dataAdapter.fromJson(reader)
                    // An explicit JSON null for data or dataType fails here at once, while a
                    // missing key fails only later, when the object is built.
                    if (data == null) {
                        throw Util.unexpectedNull(
                            "siData", "data", reader)
                    }
                }
                1 -> {
                    dataType = nameAdapter.fromJson(reader)
                    if (dataType == null) {
                        throw Util.unexpectedNull(
                            "siName", "dataType", reader)
                    }
                }
                2 -> {
                    updateErrors = updateErrorsAdapter.fromJson(reader)
                    // Clearing bit 2 turns -1 into -5 and marks updateErrors as supplied, so even
                    // a JSON null is kept instead of the default; a repeated key overwrites the
                    // earlier value.
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        val localConstructorRef = this.constructorRef
        @Suppress("UNCHECKED_CAST")
        val constructor: Constructor<SIResponseSIObject<T>> = if (localConstructorRef == null) {
            (SIResponseSIObject::class.java.getDeclaredConstructor(Any::class.java, String::class.java,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    as Constructor<SIResponseSIObject<T>>).also {
                this.constructorRef = it
            }
        } else {
            localConstructorRef
        }

        return constructor.run {
            val data = data ?: throw Util.missingProperty("siData", "data", reader)
            val dataType = dataType ?: throw Util.missingProperty("siName", "dataType", reader)
            // The trailing null fills the marker slot, which only selects the defaults-aware
            // overload.
            newInstance(data, dataType, updateErrors, mask0, null)
        } as SIResponseSIObject<*>
    }

    @Suppress("UNCHECKED_CAST")
    override fun toJson(writer: JsonWriter, value_: SIResponseSIObject<*>?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        // Unchecked cast; it assumes the value was built with the same payload type as this
        // adapter's T.
        dataAdapter.toJson(writer, value_.siData as T)
        writer.name("dataType")
        nameAdapter.toJson(writer, value_.siName)
        writer.name("updateErrors")
        updateErrorsAdapter.toJson(writer, value_.updateErrors)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "SIResponseSIObject" + ")"
    }
}
