/*
 * Moshi adapter that stores a Time as a plain JSON number of milliseconds; toMillis drops
 * sub-millisecond parts, so 1.5 ms comes back as 1 ms.
 */
package io.privonor.utils.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import io.privonor.utils.Time
import io.privonor.utils.millis

/** [Time] as a JSON number of milliseconds. */
class TimeAdapter {
    @ToJson
    fun toJson(time: Time): Long = time.toMillis()

    @FromJson
    fun fromJson(millis: Long): Time = millis.millis()
}
