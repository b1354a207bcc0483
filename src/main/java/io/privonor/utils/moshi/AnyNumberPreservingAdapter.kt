package io.privonor.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * A delegating adapter for `kotlin.Any` that preserves the distinction
 * between integer and floating-point JSON numbers.
 *
 * JSON numbers are parsed as:
 *  - Long if they have no fraction or exponent and fit in 64 bits
 *  - Double if they contain a fraction or exponent
 *
 * Overflowing integers fall back to Double.
 */
public class AnyNumberPreservingAdapter(
    private val adapter: JsonAdapter<Any>
) : JsonAdapter<Any>() {

    override fun fromJson(reader: JsonReader): Any? {
        // Only intervene for numbers. Let the delegate handle everything else.
        if (reader.peek() != JsonReader.Token.NUMBER) {
            return adapter.fromJson(reader)
        }

        // Reading the number as text keeps its exact digits for the checks below.
        val raw = reader.nextString()

        // Detect fraction or exponent markers.
        val isDouble = raw.any { it == '.' || it == 'e' || it == 'E' }
        // An exponent forces a Double even for whole values: "1e3" gives 1000.0.
        if (isDouble) return raw.toDouble()

        // Try Long parse. If overflow or invalid, fallback to Double.
        return raw.toLongOrNull() ?: raw.toDouble()
    }

    override fun toJson(writer: JsonWriter, value: Any?) {
        // Pass through to the delegate adapter.
        adapter.toJson(writer, value)
    }
}
