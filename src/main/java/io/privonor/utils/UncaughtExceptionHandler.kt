/*
 * Installs itself as the process-wide default uncaught-exception handler. It passes a (thread,
 * throwable) pair to onError only when some stack frame in the throwable, its causes or its
 * suppressed exceptions belongs to packageName. It then hands the exception on to the default
 * handler it replaced.
 */
package io.privonor.utils

import java.util.Collections
import java.util.IdentityHashMap

public class UncaughtExceptionHandler internal constructor(
    private val packageName: String,
    private val onError: (Pair<Thread, Throwable>) -> Unit
) : Thread.UncaughtExceptionHandler {

    @Volatile
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    @Volatile
    private var registered = false

    public fun register() {
        if (registered) return

        val default = Thread.getDefaultUncaughtExceptionHandler()
        // If this instance is already the default, previousHandler stays null, so nothing is
        // chained and the handler never calls itself.
        if (default === this) {
            // Already installed as the default handler; adopt state.
            registered = true
            return
        }

        previousHandler = default
        Thread.setDefaultUncaughtExceptionHandler(this)
        registered = true
    }

    public fun unregister() {
        if (!registered) return
        // If another handler has replaced this one since, that handler stays in place and only the
        // saved reference is dropped.
        if (Thread.getDefaultUncaughtExceptionHandler() === this) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler)
        }
        previousHandler = null
        registered = false
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            val shouldReport = isCausedByPackage(e)
            if (shouldReport) {
                try {
                    onError(t to e)
                } catch (ignored: Throwable) {
                    // Never let listener errors prevent chaining.
                }
            }
        } finally {
            // This runs in finally, so the previous handler still sees the crash even if the
            // package check throws.
            val prev = previousHandler
            if (prev != null && prev !== this) {
                prev.uncaughtException(t, e)
            }
        }
    }

    private fun isCausedByPackage(e: Throwable): Boolean {
        // The identity set stops a cycle in the cause or suppressed graph from looping forever.
        val visited = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
        val deque = ArrayDeque<Throwable>()
        deque.add(e)

        while (!deque.isEmpty()) {
            val node = deque.removeFirst()
            if (!visited.add(node)) continue

            // With packageName "a.b", the class names "a.b" and "a.b.C" match, but "a.bc" does
            // not.
            node.stackTrace.forEach { frame ->
                if (frame.className == packageName || frame.className.startsWith("$packageName.")) return true
            }

            node.cause?.let(deque::add)
            node.suppressed.forEach(deque::add)
        }
        return false
    }
}
