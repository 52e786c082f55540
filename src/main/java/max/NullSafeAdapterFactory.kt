package max

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Makes every adapter the Moshi instance hands out null-safe: a JSON null reads as null and a
 * null value is written as JSON null, instead of throwing.
 */
class NullSafeAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        return moshi.nextAdapter<Any>(this, type, annotations).nullSafe()
    }
}
