/*
 * Builds log entries fluently and fans them out to listeners. A level method starts a Log, the
 * with- methods add tags, data and an error, and log() freezes them into a LogItem that every
 * listener receives on the given executor.
 */
package io.privonor.logger

import io.privonor.utils.Time
import io.privonor.utils.now
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/** Builds log items and hands each one to every listener on [coroutineContext]. */
class JoeLogger(private val coroutineContext: Executor) {
    /**
     * Copy-on-write, so a listener added during delivery doesn't disturb it, because each forEach
     * walks a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<(LogItem) -> Unit>()

    fun addListener(listener: (LogItem) -> Unit) {
        listeners.add(listener)
    }

    fun trace(message: String): Log = Log(LogLevel.TRACE, message)

    fun debug(message: String): Log = Log(LogLevel.DEBUG, message)

    fun info(message: String): Log = Log(LogLevel.INFO, message)

    fun warn(message: String): Log = Log(LogLevel.WARN, message)

    fun error(message: String): Log = Log(LogLevel.ERROR, message)

    fun critical(message: String): Log = Log(LogLevel.CRITICAL, message)

    class LogItem(
        val level: LogLevel,
        val message: String,
        val tags: List<LogTag>,
        val logData: Map<String, Any?>,
        val throwable: Throwable?,
        val timestamp: Time,
    )

    inner class Log(private val level: LogLevel, private val message: String) {
        private val tags = ArrayList<LogTag>()
        private val data = LinkedHashMap<String, Any?>()
        private var error: Throwable? = null

        fun withTag(vararg tags: LogTag): Log = apply { this.tags.addAll(tags) }

        // A repeated key keeps its first position but takes the last value: withData("a",
        // 1).withData("a", 2) gives a=2.
        fun withData(key: String, value: Any?): Log = apply { data[key] = value }

        fun withData(vararg pairs: Pair<String, Any?>): Log = apply { data.putAll(pairs) }

        fun withData(data: Map<String, Any?>): Log = apply { this.data.putAll(data) }

        fun withError(e: Throwable?): Log = apply { error = e }

        fun log() {
            // Tags and data are copied, so later with- calls on this Log never change an item
            // already sent. The timestamp is taken here, on the caller's thread.
            val item = LogItem(level, message, tags.toList(), data.toMap(), error, now())
            coroutineContext.execute { listeners.forEach { it(item) } }
        }
    }
}
