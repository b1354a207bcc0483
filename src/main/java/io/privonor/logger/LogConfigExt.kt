/*
 * Lets callers holding an optional LogConfig log through its logger and tag without null checks.
 * Each level helper builds a Log tagged with the config's logTag, and the error-reporting wrappers
 * mirror the JoeLogger ones while adding that tag. JvmName fixes the Java-facing class name to
 * LogConfigKt.
 */
@file:JvmName("LogConfigKt")

package io.privonor.logger

fun LogConfig?.trace(message: String): JoeLogger.Log? {
    // A null config or a null logger yields null, so nothing is logged.
    return this?.logger?.Log(LogLevel.TRACE, message)?.withTag(this.logTag)
}

fun LogConfig?.debug(message: String): JoeLogger.Log? {
    return this?.logger?.Log(LogLevel.DEBUG, message)?.withTag(this.logTag)
}

fun LogConfig?.info(message: String): JoeLogger.Log? {
    return this?.logger?.Log(LogLevel.INFO, message)?.withTag(this.logTag)
}

fun LogConfig?.warn(message: String): JoeLogger.Log? {
    return this?.logger?.Log(LogLevel.WARN, message)?.withTag(this.logTag)
}

fun LogConfig?.error(message: String): JoeLogger.Log? {
    return this?.logger?.Log(LogLevel.ERROR, message)?.withTag(this.logTag)
}

fun LogConfig?.critical(message: String): JoeLogger.Log? {
    return this?.logger?.Log(LogLevel.CRITICAL, message)?.withTag(this.logTag)
}

inline fun <T : Any?> LogConfig?.withErrorReporting(
    ignoredErrors: List<Class<out Exception>> = listOf(),
    vararg tags: LogTag,
    block: () -> T
): T? {
    return try {
        block()
    } catch (error: Exception) {
        // The block still runs and errors are still swallowed when the config or logger is null.
        // logTag goes last, after the caller's tags.
        this?.logger?.logErrorIfNotIgnored(error, ignoredErrors, arrayOf(*tags, this.logTag))
        null
    }
}

inline fun <T : Any?> LogConfig?.withErrorReporting(
    default: T,
    ignoredErrors: List<Class<out Exception>> = listOf(),
    vararg tags: LogTag,
    block: () -> T
): T {
    return try {
        block()
    } catch (error: Exception) {
        this?.logger?.logErrorIfNotIgnored(error, ignoredErrors, arrayOf(*tags, this.logTag))
        default
    }
}
