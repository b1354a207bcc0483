/*
 * Moshi adapter factories: one keeps a RawJson as the exact JSON text of the next value, and the
 * other wraps the adapter Moshi would otherwise use for untyped values.
 */
package io.privonor.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/** A JSON value kept as its text; written and read verbatim. */
class RawJson(val value: String)

class RawJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? =
        if (type == RawJson::class.java) RawJsonAdapter.nullSafe() else null

    private object RawJsonAdapter : JsonAdapter<RawJson>() {
        /**
         * nextSource spans one whole value, nested objects and arrays included, so that value is
         * copied out exactly as written.
         */
        override fun fromJson(reader: JsonReader): RawJson = RawJson(reader.nextSource().use { it.readUtf8() })

        override fun toJson(writer: JsonWriter, value: RawJson?) {
            writer.valueSink().use { it.writeUtf8(value!!.value) }
        }
    }
}

/** Makes untyped (`Any`) values keep integers as Long, at every depth. */
class AnyNumberPreservingFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? =
        if (type == Any::class.java) {
            AnyNumberPreservingAdapter(moshi.nextAdapter(this, Any::class.java, annotations))
        } else {
            null
        }
}
