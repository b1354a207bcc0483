/*
 * Writes SDK log lines to Logcat, gated by a switch that is checked on every call. Each line is
 * the message followed by the merged fields and the last advertiser id set. LoggerFactory builds
 * loggers whose switch reads the shared loggingEnabled flag, so changing the flag affects loggers
 * that already exist.
 */
package io.belriza

import android.util.Log
import io.belriza.log.Logger
import io.belriza.log.LoggerFields
import io.belriza.log.LoggerFieldsBuilder

interface SdkLogger : Logger {
    fun setAdvertiserId(advertiserId: String)

    fun logConfig(config: RemoteConfig)
}

/** Logs to Logcat while [enabled] says so; the fallback logs always. */
class LogcatLogger(private val tag: String, private val enabled: () -> Boolean) : SdkLogger {
    @Volatile
    private var advertiserId: String? = null

    /**
     * Fields merge in order, and a later key overwrites an earlier one. advertiserId is added
     * last, so it wins over a field of that name. "Request failed" with request=events gives
     * "Request failed {request=events}".
     */
    private fun line(message: String, fields: Array<out LoggerFields>): String {
        val all = LinkedHashMap<String, String>()
        fields.forEach { all.putAll(it.fields) }
        advertiserId?.let { all["advertiserId"] = it }
        return if (all.isEmpty()) message else "$message $all"
    }

    override fun debug(message: String, vararg fields: LoggerFields) {
        // The switch is checked before the line is built, so a disabled logger does no formatting.
        if (enabled()) Log.d(tag, line(message, fields))
    }

    override fun info(message: String, vararg fields: LoggerFields) {
        if (enabled()) Log.i(tag, line(message, fields))
    }

    override fun warn(message: String, vararg fields: LoggerFields) {
        if (enabled()) Log.w(tag, line(message, fields))
    }

    override fun warn(message: String, throwable: Throwable, vararg fields: LoggerFields) {
        if (enabled()) Log.w(tag, line(message, fields), throwable)
    }

    override fun error(message: String, vararg fields: LoggerFields) {
        if (enabled()) Log.e(tag, line(message, fields))
    }

    override fun error(message: String, throwable: Throwable, vararg fields: LoggerFields) {
        if (enabled()) Log.e(tag, line(message, fields), throwable)
    }

    override fun publishMetric(metric: Metric, value: Double, vararg fields: LoggerFields) {
        // Metrics are logged only as debug lines, with the metric's own fields first.
        debug("metric ${metric.metric} = $value ${metric.unit}", metric, *fields)
    }

    /**
     * The fallback is created on first use. It shares the tag but not the advertiser id, and its
     * switch is always on.
     */
    private val fallbackLogger by lazy { LogcatLogger(tag) { true } }

    override fun getFallback(): Logger = fallbackLogger

    override fun setAdvertiserId(advertiserId: String) {
        this.advertiserId = advertiserId
    }

    override fun logConfig(config: RemoteConfig) {
        debug("SDK config", LoggerFieldsBuilder().with("config", config))
    }
}

/** Hands out loggers that follow the logging switch the SDK builder sets. */
class LoggerFactory {
    /**
     * The lambda reads loggingEnabled on each call rather than capturing its value once.
     */
    fun getLogger(tag: String): SdkLogger = LogcatLogger(tag) { loggingEnabled }

    companion object {
        @Volatile
        var loggingEnabled: Boolean = false

        val default = LoggerFactory()
    }
}
