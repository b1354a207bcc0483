/*
 * Formats epoch milliseconds as UTC ISO-8601 text with milliseconds, e.g. 0 becomes
 * 1970-01-01T00:00:00.000Z. A new formatter is built per call, so no instance is shared. The Time
 * overload converts with toMillis.
 */
package io.privonor.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private val utcZone by lazy {
    TimeZone.getTimeZone("UTC")
}

fun formatToIso8601WithFractionalSeconds(time: Long): String {
    val date = Date(time)
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    dateFormat.timeZone = utcZone
    return dateFormat.format(date)
}

fun Time.formatToIso8601WithFractionalSeconds(): String =
    formatToIso8601WithFractionalSeconds(toMillis())
