/*
 * Wraps code run against a JoeLogger so that failures become error logs instead of propagating,
 * and times blocks with paired trace logs. Both withErrorReporting variants and
 * withErrorReportingIf send caught exceptions through logErrorIfNotIgnored, which filters by
 * exception class before logging. withTimedTracing instead logs the failure and rethrows it.
 */
package io.privonor.logger

import io.privonor.utils.now

fun JoeLogger.logErrorIfNotIgnored(
    e: Exception,
    ignoredErrors: List<Class<out Exception>>,
    tags: Array<out LogTag>
) {
    // isAssignableFrom also matches subclasses, so ignoring IOException hides
    // FileNotFoundException too. An empty list logs every exception.
    val shouldIgnoreError = ignoredErrors.any { it.isAssignableFrom(e.javaClass) }
    if (!shouldIgnoreError) {
        error("Unknown error happened")
            .withTag(CommonTags.unknown)
            .withTag(*tags)
            .withError(e)
            .log()
    }
}

/**
 * Only Exception is caught, so Errors still propagate. A null returned by block looks the same as
 * a failure.
 */
inline fun <T : Any?> JoeLogger.withErrorReporting(
    ignoredErrors: List<Class<out Exception>> = listOf(),
    vararg tags: LogTag,
    block: () -> T
): T? {
    return try {
        block()
    } catch (error: Exception) {
        logErrorIfNotIgnored(error, ignoredErrors, tags)
        null
    }
}

inline fun <T : Any?> JoeLogger.withErrorReporting(
    default: T,
    ignoredErrors: List<Class<out Exception>> = listOf(),
    vararg tags: LogTag,
    block: () -> T
): T {
    return try {
        block()
    } catch (error: Exception) {
        logErrorIfNotIgnored(error, ignoredErrors, tags)
        default
    }
}

inline fun <T : Any?> JoeLogger.withErrorReportingIf(
    condition: Boolean,
    block: () -> T
): T? {
    return if (condition) {
        withErrorReporting(block = block)
    } else {
        // When condition is false, exceptions are swallowed without any log.
        try {
            block()
        } catch (error: Exception) {
            null
        }
    }
}

inline fun <T : Any?> JoeLogger.withTimedTracing(
    name: String,
    vararg tags: LogTag,
    data: (T) -> Map<String, Any> = { emptyMap() },
    block: () -> T
): T {
    val startTime = now()
    trace("$name was started")
        .withTag(*tags)
        .withData(mapOf("StartTime" to startTime))
        .log()

    return try {
        val result = block()
        trace("$name was finished")
            .withTag(*tags)
            .withData(data(result) + mapOf("StartTime" to startTime, "TotalTime" to (now() - startTime)))
            .log()
        result
    } catch (e: Exception) {
        error("$name was finished with an error")
            .withTag(CommonTags.unknown)
            .withTag(*tags)
            .withData(mapOf("StartTime" to startTime, "TotalTime" to (now() - startTime)))
            .withError(e)
            .log()
        throw e
    }
}
