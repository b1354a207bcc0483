/*
 * Mirrors JoeLogger items to Android logcat by registering a listener that formats each accepted
 * item and maps its level to the matching Log call.
 */
package io.privonor.logger

import android.util.Log

fun JoeLogger.withLogCatLogging(
    logcatTag: String,
    predicate: (JoeLogger.LogItem) -> Boolean = { logItem ->
        if (BuildConfig.DEBUG) {
            // Debug builds pass every level from TRACE up, and release builds only those from
            // ERROR up.
            logItem.level >= LogLevel.TRACE
        } else {
            logItem.level >= LogLevel.ERROR
        }
    }
) {
    addListener { logItem ->
        if (predicate(logItem)) {
            val tagMessage = logItem.tags.takeIf { it.isNotEmpty() }?.joinToString(
                prefix = "[",
                postfix = "] ",
                separator = ", ",
                transform = { tag -> tag.fullLabel }
            ) ?: ""
            val dataMessage = logItem.logData.takeIf { it.isNotEmpty() }?.toString() ?: ""
            // With tags a and b.c this reads "[a, b.c] message " followed by any data text. The
            // space stays even when there is no data.
            val message = "$tagMessage${logItem.message} $dataMessage"

            when (logItem.level) {
                LogLevel.CRITICAL -> Log.wtf(logcatTag, message, logItem.throwable)
                LogLevel.ERROR -> Log.e(logcatTag, message, logItem.throwable)
                LogLevel.WARN -> Log.w(logcatTag, message, logItem.throwable)
                LogLevel.INFO -> Log.i(logcatTag, message, logItem.throwable)
                LogLevel.DEBUG -> Log.d(logcatTag, message, logItem.throwable)
                LogLevel.TRACE -> Log.v(logcatTag, message, logItem.throwable)
            }
        }
    }
}
